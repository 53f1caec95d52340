/*
 * Runs the consent flow end to end with Robolectric. Each test builds a host, follows the started
 * intent into AgreementStarter, and then clicks a dialog button or checks that no dialog appeared.
 * The tests pin the stored permission, the service or activity started, and that the starter
 * finishes in every case.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AgreementTest extends SdkTest {

	/** AgreementStarter as AppClient.goToAgreement starts it from a host activity. */
	AgreementStarter goToAgreement(String redirect) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppClient.getInstance(host).goToAgreement(host, redirect);
		Intent started = nextStarted(host);
		assertEquals(AgreementStarter.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AgreementStarter.class, started).setup().get();
	}

	AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as none, so tests can tell a skipped dialog from a closed one.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	String permission() {
		return AppControler.getIncetance(context, new Intent("")).getMyPrefLogPermission();
	}

	@Test
	public void yesRecordsConsentFetchesIdAndReturnsResult() throws Exception {
		AgreementStarter starter = goToAgreement("");
		AlertDialog dialog = shownDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("送信に同意しますか"));
		// Started services are cleared first, so the next assertion sees only what the Yes click
		// started.
		shadowOf(starter.getApplication()).clearStartedServices();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("1", permission());
		assertEquals(IDService.class.getName(), shadowOf(starter.getApplication()).getNextStartedService().getComponent().getClassName());
		// An empty redirect makes the starter return a result instead of starting another
		// activity.
		assertEquals(Activity.RESULT_OK, shadowOf(starter).getResultCode());
		assertTrue(shadowOf(starter).getResultIntent().getBooleanExtra("CPI_SDK_AGREEMENT_DONE", false));
		assertTrue(starter.isFinishing());
	}

	@Test
	public void noRecordsRefusalAndStartsTheRedirectClass() throws Exception {
		AgreementStarter starter = goToAgreement(FloatContents.class.getName());
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("0", permission());
		assertEquals(FloatContents.class.getName(), nextStarted(starter).getComponent().getClassName());
		assertTrue(starter.isFinishing());
	}

	@Test
	public void noRedirectExtraStartsTheStartupClassWithoutDialog() throws Exception {
		// Built with no intent, so the starter gets no redirect extra at all.
		AgreementStarter starter = Robolectric.buildActivity(AgreementStarter.class).setup().get();
		assertNull(shownDialog());
		assertEquals(AppCTest.class.getName(), nextStarted(starter).getComponent().getClassName());
		assertTrue(starter.isFinishing());
	}

	@Test
	public void disabledSdkSkipsDialog() throws Exception {
		// Sets the highest enabled version one below the running level, for example 27 when
		// SDK_INT is 28, which must switch the SDK off.
		metaData().putInt("appc_enable_max_version", Build.VERSION.SDK_INT - 1);
		AgreementStarter starter = goToAgreement("");
		assertNull(shownDialog());
		// A null permission shows that no answer was stored when the dialog was skipped.
		assertNull(permission());
		assertEquals(AppCTest.class.getName(), nextStarted(starter).getComponent().getClassName());
		assertTrue(starter.isFinishing());
	}
}
