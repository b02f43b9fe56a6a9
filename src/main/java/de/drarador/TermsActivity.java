/*
 * Shows the terms text and stores the user's answer through Prefs before closing. The save button
 * records agreement and returns RESULT_OK. The cancel button and the back key both record refusal
 * and return RESULT_CANCELED, so any way out other than save counts as not agreed. Views marked
 * with @ViewById are bound by AndroidAnnotations, and the text is filled in onPostCreate, after
 * that binding.
 */
package de.drarador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import de.drarador.core.AndroidUtils;
import de.drarador.core.App;
import de.drarador.core.Prefs;

@SuppressLint("DefaultLocale")
@EActivity(R.layout.a_terms)
public class TermsActivity extends Activity
{
    @ViewById(R.id.btn_save)
    Button btnSave;

    @ViewById(R.id.btn_cancel)
    Button btnCancel;

    @ViewById(R.id.title_topbar)
    TextView txtTopBarTitle;

    @ViewById(R.id.txt_terms)
    TextViewR txt_terms;

    private App mApp;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// Android requires window features to be requested before any content is set, so this must
	// stay ahead of the layout being applied.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	mApp = (App) getApplication();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
	super.onPostCreate(savedInstanceState);

	AndroidUtils.setText(R.id.title_topbar, getString(R.string.terms_title), this);
	txt_terms.setText(getString(R.string.terms_full));
    }

    @Click(R.id.btn_cancel)
    void clickCancel()
    {
	setResult(RESULT_CANCELED);
	Prefs.setAgreedOnLicense(false);
	finish();
    }

    @Click(R.id.btn_save)
    void clickSave()
    {
	setResult(RESULT_OK);
	Prefs.setAgreedOnLicense(true);
	finish();
    }

    @Override
    public void onBackPressed()
    {
	// Mirrors clickCancel, so leaving with the back key also clears the stored agreement.
	setResult(RESULT_CANCELED);
	Prefs.setAgreedOnLicense(false);
	finish();
    }

}
