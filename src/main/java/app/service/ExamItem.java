package app.service;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * One row of a fertilizer plan: a name, an amount per mu (the value) and the total over the area
 * (the group). The type marks special rows, e.g. "EDITABLE".
 */
public class ExamItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private String name;
	private String unitAmount;
	private String totalAmount;
	private double base;

	public ExamItem() {
		this(null);
	}

	public ExamItem(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnitAmount(String unitAmount) {
		this.unitAmount = unitAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * The amount per unit and the total over base units, e.g. 12.345 and 2 give "12.35" and
	 * "24.69". The base is kept for setValue(double).
	 */
	public void setValue(double value, double base) {
		this.base = base;
		setValue(value);
	}

	public void setValue(double value) {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		unitAmount = format.format(value);
		totalAmount = format.format(value * base);
	}

	public String getText() {
		return name;
	}

	public String getValue() {
		return unitAmount;
	}

	public String getGroup() {
		return totalAmount;
	}

	public String getType() {
		return type;
	}
}
