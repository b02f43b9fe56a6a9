/*
 * Shows the settings screen: a banner image loaded from a URL and a list of nine entries, each of
 * which opens its own dialog through the base class's showDialog. The list position is the only
 * link between an entry's text and its action. generateSettingsInfos fills index n from
 * settings_item_n, and SettingsAdapter.onItemClick maps the same index to a dialog. An intent
 * extra "showDialog" can open one entry on the first resume. While the screen is resumed, a bus
 * receiver cancels message-box requests during sync and turns five device error codes into alerts.
 */
package de.drarador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import de.drarador.core.AndroidUtils;
import de.drarador.core.App;
import de.drarador.core.BaseDialogActivity;
import de.drarador.dialogs.DialogColorG00;
import de.drarador.dialogs.DialogColorTool;
import de.drarador.dialogs.DialogMaxLines;
import de.drarador.dialogs.DialogNxxStepSize;
import de.drarador.dialogs.DialogRelativeCoords;
import de.drarador.dialogs.DialogSizeMaterial;
import de.drarador.dialogs.DialogSizeTable;
import de.drarador.dialogs.DialogSyncAddress;
import de.drarador.dialogs.DialogZeroPoint;
import de.drarador.sync.EventCommandsSent;
import de.drarador.sync.EventConnectionUpdated;
import de.drarador.sync.EventError;
import de.drarador.sync.EventMessageBox;
import de.drarador.sync.EventSentVersion;
import de.drarador.sync.EventSetFunctions;
import de.drarador.sync.EventSetSpeeds;
import de.drarador.sync.EventSetStatus;
import de.drarador.sync.RequestShowMessageBox;
import de.drarador.sync.ResponseError;
import de.drarador.sync.SyncMachine;

@SuppressLint("DefaultLocale")
@EActivity(R.layout.a_settings)
public class SettingsActivity extends BaseDialogActivity {

	/**
	 * The number of entries. It must match the strings filled in generateSettingsInfos and the
	 * positions 0 to 8 handled in onItemClick.
	 */
	public static final int COUNT = 9;
	
	@ViewById(R.id.img_banner)
	ImageView imgBanner;
	@ViewById(R.id.listview)
	ListView listview;
	
	private ImageLoader imageLoader;
	SettingsAdapter mAdapter;
	App mApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before the content view is set, so it runs in onCreate.
		setupFullScreen();
		mApp = (App) getApplication();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Built here, before onResume, which may call its onItemClick directly.
		mAdapter = new SettingsAdapter(this, R.layout.row_settings);
		String[] settings = generateSettingsInfos();
		AndroidUtils.setText(R.id.title_topbar, getString(R.string.title_settings), this);
		// The items are set after construction; until then getCount returns 0.
		mAdapter.mItems = settings;
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(mAdapter);
	}
	
	private String[] generateSettingsInfos() {
		String[] settings = new String[COUNT];
		settings[0] = getString(R.string.settings_item_0);
		settings[1] = getString(R.string.settings_item_1);
		settings[2] = getString(R.string.settings_item_2);
		settings[3] = getString(R.string.settings_item_3);
		settings[4] = getString(R.string.settings_item_4);
		settings[5] = getString(R.string.settings_item_5);
		settings[6] = getString(R.string.settings_item_6);
		settings[7] = getString(R.string.settings_item_7);
		settings[8] = getString(R.string.settings_item_8);
		return settings;
	}
	
	private void setupFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Gets the Universal Image Loader singleton and logs whether it has been configured before
		// it is used for display.
		this.imageLoader = ImageLoader.getInstance();
		AndroidUtils.log("is inited %b", this.imageLoader.isInited());
		
		// Loads the banner from the URL held in a string resource, using App's shared display
		// options.
		this.imageLoader.displayImage(getString(R.string.url_banner), 
			this.imgBanner, mApp.displayOptions);

		this.mReceiver = new EventReceiver();
		App.registerReceiver(this.mReceiver);	
		
		Bundle b = getIntent().getExtras();
		// Example: showDialog=3 selects position 2, which opens the G00 color dialog. The id
		// argument is ignored by onItemClick, and isFirstResume stops this instance from reopening
		// the dialog on later resumes.
		if(b != null && b.getInt("showDialog") > 0 &&
				isFirstResume) {
			isFirstResume = false;			
			mAdapter.onItemClick(null, null, b.getInt("showDialog")-1, b.getInt("showDialog")+1);
		}
	}

	/**
	 * Cleared once the dialog requested by the extra has been opened.
	 */
	private boolean isFirstResume = true;
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the registration in onResume.
		App.deregisterReceiver(this.mReceiver);
	}
	
	@Click(R.id.btn_back)
	void clickBtnBack() {
		finish();
	}
	
	public void showDialogTableSize() {
		DialogSizeTable dialog = new DialogSizeTable();
		showDialog(dialog);
	}
	
	public void showDialogMaterialSize() {
		DialogSizeMaterial dialog = new DialogSizeMaterial();
		showDialog(dialog);
	}
	
	public void showDialogZeroPoint() {
		DialogZeroPoint dialog = new DialogZeroPoint();
		showDialog(dialog);
	}
	
	public void showDialogStepSize() {
		DialogNxxStepSize dialog = new DialogNxxStepSize();
		showDialog(dialog);
	}
	
	public void showDialogRelativeCoords() {
		DialogRelativeCoords dialog = new DialogRelativeCoords();
		showDialog(dialog);
	}

	public void showDialogSetToolColor() {
		DialogColorTool dialog = new DialogColorTool();
		showDialog(dialog);
	}
	
	public void showDialogColorG00() {
		DialogColorG00 dialog = new DialogColorG00();
		// Uses the list entry's text as the title; index 2 is the same position that opens this
		// dialog.
		dialog.mTitle = mAdapter.mItems[2];
		showDialog(dialog);
	}
	
	public void showDialogMaxLines() {
		DialogMaxLines d = new DialogMaxLines();
		showDialog(d);
	}
	
	public void showDialogSyncAddress() {
		DialogSyncAddress d = new DialogSyncAddress();
		showDialog(d);
	}
	
	private class SettingsAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

		/**
		 * Texts of the list rows; null until onPostCreate assigns them.
		 */
		public String[] mItems = null;
		
		public SettingsAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public int getCount() {
			return this.mItems == null ? 0 : this.mItems.length;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if(v == null) {
				v = AndroidUtils.inflate(R.layout.row_settings, null, 
						SettingsActivity.this);
			}
			// Reuses convertView when one is passed and only updates the name text.
			AndroidUtils.setText(R.id.txt_name, this.mItems[position], v);
			
			return v;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// parent and view are never read, so onResume can pass null. Positions outside 0 to 8
			// do nothing.
			if(position == 0) SettingsActivity.this.showDialogSyncAddress();
			if(position == 1) SettingsActivity.this.showDialogMaxLines();
			if(position == 2) SettingsActivity.this.showDialogColorG00();
			if(position == 3) SettingsActivity.this.showDialogStepSize();
			if(position == 4) SettingsActivity.this.showDialogRelativeCoords();
			if(position == 5) SettingsActivity.this.showDialogSetToolColor();
			if(position == 6) SettingsActivity.this.showDialogTableSize();
			if(position == 7) SettingsActivity.this.showDialogMaterialSize();
			if(position == 8) SettingsActivity.this.showDialogZeroPoint();
		}
	}
	
	private EventReceiver mReceiver;
	
	/**
	 * Bus subscriber; the empty handlers receive their events and drop them.
	 */
	public class EventReceiver {
		@Subscribe
		public void eventUpdateConnectionProxy(EventConnectionUpdated event) {
		}

		@Subscribe
		public void eventSetFunctionsProxy(EventSetFunctions event) {
		}

		@Subscribe
		public void eventSetMachineStatus(EventSetStatus event) {
		}
		@Subscribe
		public void eventSetSpeedsStatus(EventSetSpeeds event) {
		}
		
		@Subscribe
		public void eventMessageBox(EventMessageBox event) {
			SyncMachine m = mApp.getSyncMachine();
			
			// During sync, each message-box request is answered at once with the cancel id.
			if(m != null && m.isSyncRunning()) {
				m.actionDismissMessageBox(RequestShowMessageBox.CANCEL_ID, event.mRequest);
			}
		}
		
		@Subscribe
		public void eventCommandsSent(EventCommandsSent event) {
		}
		
		@Subscribe
		public void eventSentVersion(EventSentVersion version) {
		}
		
		@Subscribe
		public void eventError(EventError event) {
			if(event.error != null) {
				// Codes other than these five show no alert.
				switch(event.error.errorCode) {
				
				case ResponseError.ERROR_WRONG_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_command), SettingsActivity.this);
					break;
					
				case ResponseError.ERROR_SIZE:
					AndroidUtils.alert(getString(R.string.alert_error_command_wrong_size), SettingsActivity.this);
					break;
				case ResponseError.ERROR_ARGUMENT:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_argument), SettingsActivity.this);
					break;
				case ResponseError.ERROR_CRC:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_crc), SettingsActivity.this);
					break;
				case ResponseError.ERROR_UNSUPPORTED_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_unsupported_command), SettingsActivity.this);
					break;
				}
			}			
		}
	}		
}
