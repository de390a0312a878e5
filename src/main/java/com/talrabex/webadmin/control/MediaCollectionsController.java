/*
 * Handles the admin view of media collections. A GET handler lists every collection and describes
 * a single editable sortOrder field for the form. A POST handler copies a submitted sort order
 * onto the stored collection, and a JSON endpoint reports a collection's type by id. The
 * collection service and message source are injected through setters and shared by these handlers.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.service.MediaCollectionService;
import com.talrabex.webadmin.view.JsonView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller for listing media collections and editing their sort order.
 */

@Controller
public class MediaCollectionsController implements MessageSourceAware {

	private static final Logger logger = LoggerFactory
			.getLogger(MediaCollectionsController.class);

	private MessageSource messageSource;

	protected MediaCollectionService mediaCollectionService = null;

	private static final int RESULT_SIZE = 10000;

	/**
	 * Simply selects the media collection view to render by returning its name
	 */
	@RequestMapping(value = "/mediacollections", method = RequestMethod.GET)
	public String home() {
		logger.info("Welcome mediacollections!");
		// Returns only the view name, so unlike listCollections no collections or form fields are
		// put in the model.
		return "mediaCollections";
	}

	/**
	 * Returns the list of collections
	 * 
	 * @param offset
	 * @param pageSize
	 */
	@RequestMapping(value = "/collections", method = RequestMethod.GET)
	public ModelAndView listCollections(
			@RequestParam(value = "os", required = false, defaultValue = "0") int offset,
			@RequestParam(value = "pgs", required = false, defaultValue = "" + RESULT_SIZE) int pageSize) {

		ModelAndView mv = new ModelAndView("mediaCollections");
		List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
		// Only sortOrder is offered for editing; its label is resolved in the JVM default locale,
		// and getMessage throws NoSuchMessageException if the code has no message.
		FormFieldProperties[] ffp = {
				new FormFieldProperties(
						"sortOrder",
						"sortOrder",
						messageSource
								.getMessage("form.field.mediaCollections.sortOrder",
										null, Locale.getDefault()),
						"text", "false")};
		mv.addObject("offset", offset);
		mv.addObject("maxPageSize", RESULT_SIZE);
		mv.addObject("mediaCollectionList", mcs);
		mv.addObject("formFields", ffp);

		return mv;
	}

	/**
	 * Updates the sort order of an existing media collection
	 * 
	 * @param mc
	 */
	@RequestMapping(value = "/mediacollection", method = RequestMethod.POST)
	public String editMediaGroup(
			@ModelAttribute("mediacollection") MediaCollection mc) {
		logger.info("Editing mediacollection");
		// The stored collection is loaded and changed instead of saving the bound object, so only
		// sortOrder is taken from the request and any other submitted fields are ignored.
		MediaCollection existingMc = mediaCollectionService
				.getMediaCollection(mc.getId());
		// An unknown id is skipped without any message, with the same redirect as a successful
		// save.
		if (existingMc == null) {
			return "redirect:/collections";
		}

		// When the request binds no sort order, the collection is not saved at all and the user is
		// still redirected to the list.
		if (mc.getSortOrder() != null) {
			existingMc.setSortOrder(mc.getSortOrder());
			mediaCollectionService.editMediaCollection(existingMc);
		}
		return "redirect:/collections";
	}
	
	/**
	 * Gets the type of a collection given its id
	 * 
	 * @param collectionId
	 */
	@RequestMapping(value = "/mediacollection/type", method = RequestMethod.GET)
	public Object getCollectionType(@RequestParam String collectionId,
							HttpServletRequest request,
						    HttpServletResponse response){
		
		Map<String, Object> toReturn = new HashMap<>();
		
		// The special id is matched ignoring case, so "default~0~0" also gets an empty type, and
		// no service lookup is made.
		if("DEFAULT~0~0".equalsIgnoreCase(collectionId)){
			toReturn.put("collectionType", "");
		}else{
			MediaCollection mc = mediaCollectionService.getMediaCollection(collectionId);
			// A collection that is not found also yields an empty string, so the key is never
			// absent or null for a missing collection.
			toReturn.put("collectionType", mc != null ? mc.getCollectionType() : "");
		}
		
		// The body is a single-key map, for example {"collectionType": ""} for the default id or an
		// unknown one, rendered by JsonView.
		return JsonView.Render(toReturn, request, response);
		
	}

	@Autowired
	public void setMediaCollectionService(
			MediaCollectionService mediaCollectionService) {
		this.mediaCollectionService = mediaCollectionService;
	}

	@Override
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

}
