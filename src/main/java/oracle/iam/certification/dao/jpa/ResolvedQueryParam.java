/*
 * Holds a query parameter after resolution: the name, query fragment and date flag copied from a
 * QueryParam, plus the value to bind and its positional index in the native query.
 */
package oracle.iam.certification.dao.jpa;

public class ResolvedQueryParam extends QueryParam {
	private Object value;
	private Integer position;

	public ResolvedQueryParam(QueryParam queryParam, Object value,
			Integer position) {
		this.setParameter(queryParam.getParameter());
		this.setQueryString(queryParam.getQueryString());
		this.setTypeDate(queryParam.getTypeDate());
		// A trailing '*' in a String value becomes '%' for LIKE; an empty string is bound as is.
		if (value != null && value instanceof String) {
			String valueString = (String)value;
			if (valueString.endsWith("*")) {
				valueString = valueString.substring(0,valueString.length()-1);
				valueString += "%";
			}
			this.value = valueString;
		} else {
			// Non-String values, including null, are stored unchanged.
			this.value = value;
		}
		this.position = position;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Stores the value as given, skipping the '*' to '%' conversion the constructor applies.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Leaves out the value and position.
	 */
	@Override
	public String toString() {
		return "Parameter: " + getParameter() + " | Query String: "
				+ getQueryString();
	}
}
