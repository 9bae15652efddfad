/*
 * A bean that VirtualObjectFactory fills from a document and writes back. Its get/set pairs carry
 * the fields, and Line is the element type of the lines array. Each variableChanged call answers
 * whether a given key belongs to that bean.
 */
package estd.example;

import com.wm.estd.common.virtualObjects.VirtualObject;

/** A caller's bean read from and written to a document by VirtualObjectFactory. */
public class Invoice implements VirtualObject
{
	private String number;
	private int count;
	private boolean paid;
	private Line[] lines;

	/** One line of the invoice. */
	public static class Line implements VirtualObject
	{
		private String sku;
		private String price;

		public String getSku() { return sku; }
		public void setSku(String sku) { this.sku = sku; }
		public String getPrice() { return price; }
		public void setPrice(String price) { this.price = price; }

		public void init() {}
		/**
		 * A line accepts only sku and price. Any other key in a line's document gets false.
		 */
		public boolean variableChanged(String fieldName, Object actualValue, Object convertedValue) { return fieldName.equals("sku") || fieldName.equals("price"); }
		public boolean errorOccured(String fieldName, Object actualValue, Exception e) { return true; }
	}

	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public boolean getPaid() { return paid; }
	public void setPaid(boolean paid) { this.paid = paid; }
	public Line[] getLines() { return lines; }
	public void setLines(Line[] lines) { this.lines = lines; }

	public void init() {}

	/** The bean's own fields are set; other keys are left out (false). */
	public boolean variableChanged(String fieldName, Object actualValue, Object convertedValue)
	{
		// A key such as "note" matches none of these names, so it gets false.
		return fieldName.equals("number") || fieldName.equals("count") || fieldName.equals("paid") || fieldName.equals("lines");
	}

	public boolean errorOccured(String fieldName, Object actualValue, Exception e)
	{
		// Answers true for every field and every exception, whatever the value or error.
		return true;
	}
}
