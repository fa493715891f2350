/*
 * Taps the rows and check boxes of a WidgetPayment and reads the chosen company id. The id is -1
 * before any choice, then the id of the tapped row, with the other box unchecked.
 */
package mobi.melviria.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.obsazo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetPaymentTest {

	@Test
	public void choosingARowChecksOnlyItsOptionAndNamesItsCompany() {
		WidgetPayment payment = new WidgetPayment(RuntimeEnvironment.getApplication());
		assertEquals(-1, payment.getSelectedPaymentCompanyId());

		// Tapping the row's layout, not its box, must also select it.
		payment.findViewById(R.id.widget_payment_tenpaywap_layout).performClick();
		assertEquals(4, payment.getSelectedPaymentCompanyId());

		CheckBox weixin = (CheckBox) payment.findViewById(R.id.widget_payment_weixin_radio);
		weixin.performClick();
		// Choosing the weixin box must clear the tenpaywap box, so only one choice holds at a
		// time.
		assertEquals(5, payment.getSelectedPaymentCompanyId());
		assertFalse(((CheckBox) payment.findViewById(R.id.widget_payment_tenpaywap_radio)).isChecked());

		// Tapping the checked box again keeps it the one choice.
		weixin.performClick();
		assertTrue(weixin.isChecked());
		assertEquals(5, payment.getSelectedPaymentCompanyId());
	}
}
