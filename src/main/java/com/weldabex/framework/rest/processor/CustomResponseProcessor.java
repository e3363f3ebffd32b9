/*
 * Processor named "custom" that picks an output format from the runtime type of the result and
 * delegates to the matching processor.
 */
package com.weldabex.framework.rest.processor;

import com.weldabex.framework.rest.ResultSet;
import com.weldabex.framework.service.ServiceResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

@Component
public class CustomResponseProcessor extends AbstractResponseProcessor {

	public CustomResponseProcessor() {
	}
	
	@Override
	public String getName() {
		return "custom";
	}

	@Override
	public Object process(Object input) {
		// Checks run in this order and the first match wins; delegates are created with new, so
		// Spring injection and init never run on them. Unmatched input, including null, is
		// returned unchanged.
		if(ModelAndView.class.isInstance(input)){
			return new ViewResponseProcessor().process(input);
		}else if(JSONObject.class.isInstance(input)||JSONArray.class.isInstance(input)){
			return new JSONResponseProcessor().process(input);
		}else if(ServiceResult.class.isInstance(input)){
			return new JSONResponseProcessor().process(input);
		}else if(ResultSet.class.isInstance(input)){
			return new ExtGridResponseProcessor().process(input);
		}else{
			return input;
		}
	}

}
