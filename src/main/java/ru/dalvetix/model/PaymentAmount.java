/*
 * Holds a payment summary whose only JSON field is a nested object of five BigDecimal amounts, any
 * of which may be null.
 */
package ru.dalvetix.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.math.BigDecimal;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PaymentAmount {
	public Amount amount;
	
	
	@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
	public static class Amount {
		public BigDecimal success;
		public BigDecimal hold;
		public BigDecimal pending;
		
		@JsonField(name = "new")
		public BigDecimal nnew;
		public BigDecimal total;
		
		/**
		 * Adds success, hold and pending, counting a null one as zero and leaving out nnew and
		 * total. For example, success 100, hold null and pending 25.50 give 125.50, and all null
		 * gives 0.
		 */
		public BigDecimal sumSuccessHoldPending() {
			BigDecimal result = BigDecimal.ZERO;
			
			if (success != null) {
				result = result.add(success);
			}
			if (hold != null) {
				result = result.add(hold);
			}
			if (pending != null) {
				result = result.add(pending);
			}
			
			return result;
		}
	}
}
