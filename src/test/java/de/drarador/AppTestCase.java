package de.drarador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;

import de.drarador.core.BaseDialogActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and passes the terms screen by its own button. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static {
		// libGDX 0.9.9 has no native library for this machine; the GL thread never runs here
		GdxNativesLoader.disableNativesLoading = true;
	}

	/**
	 * Kept so later steps can pause and resume the very activity the test started.
	 */
	protected ActivityController<MainActivity_> mainController;
	protected MainActivity_ main;
	protected ActivityController<SettingsActivity_> settingsController;

	/** launcher start up to the terms screen, which is answered by a click on Agree or Disagree */
	protected MainActivity_ startMain(boolean agree) {
		mainController = Robolectric.buildActivity(MainActivity_.class).setup();
		main = mainController.get();
		// The terms screen is built from the intent main started for a result, so it sees the same
		// extras.
		Intent termsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		TermsActivity_ terms = Robolectric.buildActivity(TermsActivity_.class, termsIntent).setup().get();
		terms.findViewById(agree ? R.id.btn_save : R.id.btn_cancel).performClick();
		// The two activities are not linked here, so the terms result reaches main by hand, with
		// no data.
		shadowOf(main).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
		return main;
	}

	/** back on the main screen after another one; once a test: libGDX's second pause waits for the GL thread, which never runs here */
	protected void resumeMain() {
		mainController.pause().resume();
	}

	/** the rows of the command list as the user sees them */
	protected String row(int i) {
		ListView list = main.findViewById(R.id.list_view);
		// With a null convertView a new row is built, so rows that are not laid out can be read
		// too.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.txt_command)).getText().toString();
	}

	/** opens the settings, the row at that position and gives back its dialog */
	protected Dialog openSetting(int position) {
		settingsController = Robolectric.buildActivity(SettingsActivity_.class).setup();
		SettingsActivity_ settings = settingsController.get();
		shadowOf((ListView) settings.findViewById(R.id.listview)).performItemClick(position);
		return dialog(settings);
	}

	protected static Dialog dialog(BaseDialogActivity activity) {
		// The dialog fragment is committed on the main looper; without idling it, the lookup under
		// "dialog" finds nothing.
		ShadowLooper.idleMainLooper();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	protected static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** the machine's address as the user enters it in the settings, which are then left */
	protected void enterAddress(String address, int port) {
		Dialog dialog = openSetting(0);
		type(dialog, R.id.edit_address, address);
		type(dialog, R.id.edit_port, String.valueOf(port));
		dialog.findViewById(R.id.btn_confirm).performClick();
		// Back and then pause stand for leaving the settings before main resumes.
		settingsController.get().findViewById(R.id.btn_back).performClick();
		settingsController.pause();
	}

	/** the Yes of the latest confirm dialog */
	protected static void confirm() {
		// Only the most recent alert dialog is answered; the idle runs whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** runs the main looper until the condition holds (the machine answers on its own thread) */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times 25 ms, about five seconds, running the main looper each time,
		// because the answer arrives on another thread.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// One last idle and check, so a condition that turns true during the final sleep still
		// passes.
		ShadowLooper.idleMainLooper();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
