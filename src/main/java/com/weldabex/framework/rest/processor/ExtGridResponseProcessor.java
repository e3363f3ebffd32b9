package com.weldabex.framework.rest.processor;

import com.weldabex.framework.rest.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

/**
 * Writes a ResultSet as the JSON an ExtJS grid reads: {"total": n, "rows": [...]}, one object per
 * row holding each of its fields.
 */
@Component
public class ExtGridResponseProcessor extends AbstractResponseProcessor {

	public ExtGridResponseProcessor() {
	}

	@Override
	public String getName() {
		return "extgrid";
	}

	@Override
	public Object process(Object input) {
		ResultSet rs = (ResultSet) input;
		JSONArray rows = new JSONArray();
		for (ResultSet.Row row : rs.getRows()) {
			JSONObject json = new JSONObject();
			for (String field : row.getFields()) {
				json.put(field, JSONObject.wrap(row.getValue(field)));
			}
			rows.put(json);
		}
		return new JSONResponseProcessor().process(new JSONObject().put("total", rs.getTotal()).put("rows", rows));
	}
}
