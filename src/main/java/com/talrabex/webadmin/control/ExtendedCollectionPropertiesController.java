/*
 * Serves the admin page for extended collection properties. The GET handler loads every properties
 * record and fills in each record's display name from the media collection list, matching on
 * collection id. It then hands the records to the view along with a form description built by
 * getFormProperties. The POST handler binds and validates a submitted record: on failure it
 * returns an error view with per-field messages, otherwise it passes the record to the properties
 * service and redirects back to the list. The three services and the message source are injected
 * through setters and must be set before any request is handled.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.ExtendedCollectionProperties;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.MediaGroup;
import com.talrabex.webadmin.service.ExtendedCollectionPropertiesService;
import com.talrabex.webadmin.service.MediaCollectionService;
import com.talrabex.webadmin.service.MediaGroupService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

/**
 * Controller for listing and saving the extended properties of media
 * collections.
 */

@Controller
public class ExtendedCollectionPropertiesController implements
		MessageSourceAware {

	private ExtendedCollectionPropertiesService extendedCollectionPropertiesService = null;
	private MediaCollectionService mediaCollectionService = null;
	private MediaGroupService mediaGroupService = null;

	/**
	 * Serves both as the default for the pgs parameter, where concatenating it with an empty
	 * string gives the compile-time constant text "10000", and as the maxPageSize value put in the
	 * model.
	 */
	private static final int RESULT_SIZE = 10000;
	private static final String VIEW_NAME = "extendedcollectionproperties";

	private static final Logger logger = LoggerFactory
			.getLogger(ExtendedCollectionPropertiesController.class);

	/**
	 * Supplied through the MessageSourceAware callback and read only by getFormProperties to
	 * resolve field labels.
	 */
	private MessageSource messageSource;

	/**
	 * Returns the list of extendedCollectionProperties, each with the name of
	 * its collection
	 * 
	 * @param offset
	 * @param pageSize
	 */
	@RequestMapping(value = "/extendedcollectionproperties", method = RequestMethod.GET)
	public ModelAndView listExtendedCollectionProperties(
			@RequestParam(value = "os", required = false, defaultValue = "0") int offset,
			@RequestParam(value = "pgs", required = false, defaultValue = "" + RESULT_SIZE) int pageSize) {

		ModelAndView mv = new ModelAndView("extendedcollectionproperties");
		List<ExtendedCollectionProperties> ecps =  extendedCollectionPropertiesService.listExtendedCollectionProperties();
		List<MediaCollection> mcs=mediaCollectionService.listMediaCollections();
		// Maps collection id to collection name for the lookup below; if the service returns two
		// collections with the same id, the last name put wins.
		LinkedHashMap<String,String> collNameList=new LinkedHashMap<>();
		for(MediaCollection mc: mcs)
		{
			collNameList.put(mc.getId(), mc.getCollectionName());
		}
		
		for(ExtendedCollectionProperties ecp : ecps)
		{
			// A properties record whose collection id matches no listed collection gets a null
			// name, since the map returns null for a missing key.
			ecp.setCollectionName(collNameList.get(ecp.getCollectionId()));
		}
		
		mv.addObject("offset", offset);
		mv.addObject("maxPageSize", RESULT_SIZE);
		mv.addObject("ecpsList", ecps);
		mv.addObject("VIEW_NAME", VIEW_NAME);
		// The form description is rebuilt on every list request, so the media group options and
		// labels reflect the services and message source at that moment.
		mv.addObject("formFields",getFormProperties());
		return mv;
	}

	/**
	 * Creates a extendedCollectionProperties
	 * 
	 * @param ecp
	 * @param result
	 */
	@RequestMapping(value = "/extendedCollectionProperties", method = RequestMethod.POST)
	public ModelAndView editExtendedCollectionProperties(
			@Valid @ModelAttribute("extendedCollectionProperties") ExtendedCollectionProperties ecp,
			BindingResult result) {

		// Only FieldError entries become messages, each written as the field name, a space, then
		// its default message; global object errors fail the request but add nothing to the list
		// shown.
		if (result.hasErrors()) {
			ModelAndView mv = new ModelAndView("error");
			List<String> errorMsgs = new ArrayList<>();
			for (ObjectError oe : result.getAllErrors()) {
				if (oe instanceof FieldError) {
					errorMsgs.add(((FieldError) oe).getField()
							+ " "
							+ ((FieldError) oe).getDefaultMessage());
				}
			}
			mv.addObject("errorMsgs", errorMsgs);
			mv.addObject("returnUrl", "/webadmin/extendedcollectionproperties");
			return mv;
		}
		
		extendedCollectionPropertiesService.addExtendedCollectionProperties(ecp); //need a check for create or edit
		// On success the browser is redirected, so the list is reloaded by a fresh GET rather than
		// rendered in reply to this POST.
		return new ModelAndView("redirect:extendedcollectionproperties");

	}

	/**
	 * Creates, initializes and returns the form for the extended collection properties
	 */
	private FormFieldProperties[] getFormProperties() {

		LinkedHashMap<String,String> mediaGroupList= new LinkedHashMap<>();
		List<MediaGroup> mediaGroups=mediaGroupService.listMediaGroups();
		// The placeholder "0" goes in first and, because LinkedHashMap keeps insertion order,
		// stays the first select option; if the service returns null, this is the only entry. A
		// group with id 5 and display name Video is added under key "5" with label "5-Video".
		mediaGroupList.put("0", "0-(Not set)");
		if(mediaGroups!=null)
		{
		for(MediaGroup mg : mediaGroups)
		{
			mediaGroupList.put(mg.getId().toString(), mg.getId()+"-"+mg.getDisplayName());
		}
		}
		// Each field takes a name, an id, a label, an input type and a "false" flag, and the
		// select field also takes the group options. Labels are resolved in the JVM default
		// locale, and Spring's getMessage throws NoSuchMessageException when a code has no
		// message. The hidden collectionId field has an empty label and needs no lookup.
		FormFieldProperties[] ffp = {
				
				new FormFieldProperties(
						"introductionText",
						"introductionText",
						messageSource
								.getMessage(
										"form.field.extendedcollectionproperties.introductionText",
										null, Locale.getDefault()), "textarea", "false"),
				new FormFieldProperties(
						"homeGraphicUrl",
						"homeGraphicUrl",
						messageSource
								.getMessage("form.field.extendedcollectionproperties.homeGraphicUrl",
										null, Locale.getDefault()), "text","false"),
				new FormFieldProperties(
						"headerGraphicUrl",
						"headerGraphicUrl",
						messageSource
								.getMessage(
										"form.field.extendedcollectionproperties.headerGraphicUrl",
										null, Locale.getDefault()), "text",	"false"),
												
				new FormFieldProperties(
						"useAsDefault",
						"useAsDefault",
						messageSource
								.getMessage(
										"form.field.extendedcollectionproperties.useAsDefault",
										null, Locale.getDefault()), "checkbox",	"false"),
				new FormFieldProperties(
						"defaultGroupId",
						"defaultGroupId",
						messageSource
								.getMessage(
										"form.field.extendedcollectionproperties.defaultGroupId",
										null, Locale.getDefault()), "select","false",mediaGroupList),
				new FormFieldProperties(
						"collectionId",
						"collectionId",
						"",
						"hidden", "false") };

		return ffp;
	}
	
	@Autowired
	public void setExtendedCollectionPropertiesService(
			ExtendedCollectionPropertiesService extendedCollectionPropertiesService) {
		this.extendedCollectionPropertiesService = extendedCollectionPropertiesService;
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
	
	@Autowired
	public void setMediaGroupService(
			MediaGroupService mediaGroupService) {
		this.mediaGroupService = mediaGroupService;
	}
}
