package com.talrabex.webadmin.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.web.servlet.ModelAndView;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Writes an object as the JSON body of the response.
 */
public class JsonView {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Writes the object as the response's JSON body. Returns null: the response is complete, so
	 * no view is left to render.
	 */
	public static ModelAndView Render(Object model, HttpServletRequest request, HttpServletResponse response) {
		try {
			response.setContentType(MediaType.APPLICATION_JSON_VALUE);
			response.setCharacterEncoding("UTF-8");
			mapper.writeValue(response.getOutputStream(), model);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write the JSON response", e);
		}
		return null;
	}
}
