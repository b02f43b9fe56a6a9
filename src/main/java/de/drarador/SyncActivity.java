/*
 * Drives a screen for controlling a remote machine over a sync connection: connecting and
 * disconnecting, showing live status, offering function buttons and a list of speeds, and jogging
 * the machine with direction arrows. The connection state lives in the App's SyncMachine, and the
 * update methods read it to redraw the views. Bus events arrive at EventReceiver, which is
 * registered only between onResume and onPause, and call those update methods. Arrow presses and
 * releases come back through arrowPressed and arrowReleased. These use mCurrentMoveDirection and
 * the adapter's selected speed so that only one move runs at a time.
 */
package de.drarador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.otto.Subscribe;

import de.drarador.core.AndroidUtils;
import de.drarador.core.App;
import de.drarador.core.BaseDialogActivity;
import de.drarador.core.ImageArrow;
import de.drarador.core.Prefs;
import de.drarador.sync.DialogMessageBox;
import de.drarador.sync.EventCommandsSent;
import de.drarador.sync.EventConnectionUpdated;
import de.drarador.sync.EventError;
import de.drarador.sync.EventMessageBox;
import de.drarador.sync.EventSentVersion;
import de.drarador.sync.EventSetFunctions;
import de.drarador.sync.EventSetSpeeds;
import de.drarador.sync.EventSetStatus;
import de.drarador.sync.Request;
import de.drarador.sync.RequestNewVersion;
import de.drarador.sync.RequestSetFunctions;
import de.drarador.sync.RequestSetMoveState;
import de.drarador.sync.RequestShowMessageBox;
import de.drarador.sync.ResponseError;
import de.drarador.sync.ResponseNewVersion;
import de.drarador.sync.ResponseSetStatus;
import de.drarador.sync.SyncMachine;
import de.drarador.sync.TcpUtils;

import java.io.ByteArrayInputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Locale;

@EActivity(R.layout.a_sync)
@SuppressLint("DefaultLocale")
public class SyncActivity extends BaseDialogActivity {
	/** ui elements **/
	@ViewById(R.id.title_topbar)
	TextView txtTopbar;
	
	/**
	 * Each arrow gets its direction byte as a tag and this activity as callback in setupArrows,
	 * and reports press and release through arrowPressed and arrowReleased.
	 */
	@ViewById(R.id.btn_arrow_left)
	ImageArrow arrowLeft;
	@ViewById(R.id.btn_arrow_right)
	ImageArrow arrowRight;
	@ViewById(R.id.btn_arrow_top_middle)
	ImageArrow arrowTop;
	@ViewById(R.id.btn_arrow_bot)
	ImageArrow arrowBottom;
	@ViewById(R.id.btn_arrow_top_left)
	ImageArrow arrowTopLeft;
	@ViewById(R.id.btn_arrow_top_right)
	ImageArrow arrowTopRight;
	@ViewById(R.id.btn_arrow_bottom_left)
	ImageArrow arrowBottomLeft;
	@ViewById(R.id.btn_arrow_bottom_right)
	ImageArrow arrowBottomRight;
	@ViewById(R.id.btn_arrow_z_up)
	ImageArrow arrowZUp;
	@ViewById(R.id.btn_arrow_z_down)
	ImageArrow arrowZDown;	
	
	/**
	 * updateConnectButtons keeps these two buttons mutually exclusive, following isSyncRunning.
	 */
	@ViewById(R.id.btn_connect)
	Button btnConnect;
	@ViewById(R.id.btn_disconnect)
	Button btnDisconnect;
	/**
	 * The click listeners for pause and escape are not set here but replaced in
	 * updateSpecialButtons each time the machine status changes.
	 */
	@ViewById(R.id.btn_pause)
	Button btnPause;
	@ViewById(R.id.btn_esc)
	Button btnEscape;	
	
	
	/**
	 * Both updateConnectionStatus and updateMachineStatus write here; the latter runs later in
	 * updateAll, so its mode text wins whenever a status is present.
	 */
	@ViewById(R.id.txt_communication_status)
	TextView txtStatus;
	/**
	 * Expected to hold three LinearLayout rows of two Buttons each; getFunctionButton indexes into
	 * this, giving six function slots.
	 */
	@ViewById(R.id.wrapper_buttons_outer)
	LinearLayout layButtons;
	@ViewById(R.id.listview_speeds)
	ListView listSpeeds;
	/**
	 * Created in afterViews; updateAll in onResume reads it, so the views must be injected before
	 * the first resume.
	 */
	public SpeedAdapter mAdapter;
	
	@ViewById(R.id.txt_position)
	TextView txtPosition;
	@ViewById(R.id.txt_line)
	TextView txtLine;
	@ViewById(R.id.txt_current_tool)
	TextView txtCurrentTool;
	@ViewById(R.id.txt_current_file)
	TextView txtCurrentFile;	
	@ViewById(R.id.txt_current_progress)
	TextView txtCurrentProgress;
	@ViewById(R.id.txt_time_left)
	TextView txtTimeLeft;
	
	/**
	 * buttonsLeft and scrollLeft are switched by setLeftPaneMode depending on connection and
	 * machine mode.
	 */
	@ViewById(R.id.wrapper_function_buttons)
	View buttonsLeft;
	@ViewById(R.id.scroll_left)
	View scrollLeft;
	@ViewById(R.id.btn_return)
	Button btnBack;
	
	
	@ViewById(R.id.wrapper_overlay_outer)
	RelativeLayoutWithCallback wrapperRight;
	/**
	 * Covers the right pane whenever the machine is not in manual mode, so the arrows can't be
	 * used then.
	 */
	@ViewById(R.id.overlay_right)
	View overlayRight;
	/** other **/
	private App mApp;
	protected EventReceiver mReceiver;	
	
	
	/** vars **/
	protected byte mCurrentMoveDirection=0;
	
	
	/** ui adapters **/
	private class SpeedAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
		/**
		 * Assigned by reference from the SyncMachine's speed list in updateSpeeds, which relies on
		 * that identity to spot a newly received list.
		 */
		public ArrayList<String> mItems=null;
		/**
		 * Index of the chosen speed, or -1 for none; arrowPressed passes it to actionMoveStart and
		 * refuses to move while it is negative.
		 */
		public int selectedId=-1;

		public SpeedAdapter(Context context) {
			super(context, R.layout.row_settings);
		}

		@Override
		public int getCount() {
			// A missing list also clears the selection, so no stale index survives a disconnect.
			if (this.mItems == null){
				selectedId=-1;
				return 0;
			}else{
				return mItems.size();
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// get sub ui elements
			View v = convertView;
			if (v == null) {
				// A new row is inflated only when the list has no recycled view to reuse.
				v = AndroidUtils.inflate(R.layout.row_settings, null, SyncActivity.this);
			}
			TextView txtName = (TextView) v.findViewById(R.id.txt_name);

			// set values
			txtName.setText(this.mItems.get(position));
			// highlight the selected speed, others get a transparent background
			if (position == selectedId)
				txtName.setBackgroundColor(Color.parseColor("#fad17f"));
			else
				txtName.setBackgroundColor(Color.parseColor("#00000000"));
			
			return v;
		}


		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the selected row again deselects it; tapping any other row selects that one.
			if (position == selectedId)
				selectedId = -1;
			else
				selectedId = position;
			// Redraw so that the highlight moves, then refresh the arrows.
			mAdapter.notifyDataSetChanged();
			updateDirectionButtons();

		}

	}	
	
	/** other stuff **/
	private void setupFullScreen() {
		// hide the window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	/**
	 * requestWindowFeature only takes effect before content is set, which is why setupFullScreen
	 * runs in onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupFullScreen();	
		mApp = (App) getApplication();
		mReceiver = new EventReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Catch up on any state that changed while the screen was paused and receiving no events.
		App.registerReceiver(mReceiver);
		updateAll();
	}
	
	@AfterViews
	public void afterViews(){
		
		// Lets the right wrapper call back into this activity, for example through
		// setRightOverlayHeight.
		wrapperRight.callback = this;
		mAdapter = new SpeedAdapter(this);
		listSpeeds.setAdapter(mAdapter);
		listSpeeds.setOnItemClickListener(mAdapter);
		
	}
	
	/**
	 * Parses a fixed hex byte string into a RequestNewVersion, builds a ResponseNewVersion for its
	 * req_id and logs both. The response's req_id is then overwritten with 41.
	 */
	private void checkFakeRequest() {
		// test response of fake data
		AndroidUtils.log("byte 0x82 is %s",TcpUtils.byteToHexString((byte)0x82));
		
		
		// update all
		updateConnectButtons();
		Request r = fakeRequest("0x43 0x4E 0x43 0x07 0x00 0x00 0x00 0x02 0xC9 0x00 0x00 0x00 0xA7 0x3D");
		
		AndroidUtils.log("fake request is : %s", r.toString());
		// send new version responses

		ResponseNewVersion resp = new ResponseNewVersion();

		resp.prepareToSend(r.mHeader.req_id);
		resp.mHeader.req_id=41;
		// The CRC is computed over the response bytes after req_id has been changed, so it covers
		// the final header values.
		resp.mHeader.crc = TcpUtils.calculateCRC(resp.getBytes(), true);
		
		AndroidUtils.log("response would be: %s", resp.toString());
		
		
	}

	/**
	 * Turns a space-separated hex string into bytes and parses them as a RequestNewVersion. A
	 * parse exception is only logged, and the request is returned in whatever state initFromStream
	 * left it.
	 */
	private Request fakeRequest(String hexText) {

		byte[] requestBytes=TcpUtils.stringsToBytes(hexText);
		
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(requestBytes); 
		// initFromStream reads from a PushbackInputStream, so the byte array is wrapped in one.
		PushbackInputStream stream = new PushbackInputStream(byteStream);

		// create new version request
		RequestNewVersion req = new RequestNewVersion();
		// init the new version request
		try {
			req.initFromStream(stream);
		} catch (Exception e) {

			AndroidUtils.logException(e);
			
		}
		
		return req;
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();		
		// After this, bus events stop reaching the screen until the next onResume.
		App.deregisterReceiver(mReceiver);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Arrows are tagged here, after view injection, so they are set up before any touch can
		// reach arrowPressed.
		super.onPostCreate(savedInstanceState);
		// setup the topbar title
		AndroidUtils.setText(R.id.title_topbar,
				getString(R.string.titlebar_sync), this);

		// setup arrows properly
		setupArrows();
	}
	
	/***** helpers ********/
	protected void showDialogMessageBox(RequestShowMessageBox request){
		// The dialog keeps the request so that its answer can be sent back through
		// dismissMessageBoxWithResult.
		DialogMessageBox dialog = new DialogMessageBox();
		dialog.mRequest=request;
		showDialog(dialog);
		
		
	}
	
	/**
	 * Dismisses a message box, optionally with a result. 
	 * @param resultId
	 * @param mRequest
	 * @param dismissIt
	 */
	public void dismissMessageBoxWithResult(byte resultId,RequestShowMessageBox mRequest,boolean dismissIt){
		// The result reaches the machine only while sync is running and a request exists;
		// otherwise the box is at most closed locally.
		if (dismissIt)
			dismissMyDialog();
		SyncMachine m = mApp.getSyncMachine();
		if (m != null && m.isSyncRunning() && mRequest!=null) {
			m.actionDismissMessageBox(resultId, mRequest);
			
		}
		
	}
	
	/**
	 * Hands this activity to the sync machine, which sends the commands.
	 */
	public void actionSendCommands(){
		SyncMachine m = mApp.getSyncMachine();
		m.actionSendCommands(this);
	}
	
	/***** arrows ********/
	private void setupArrows(){
		// set tags (move directions)
		arrowTopLeft.setTag(Byte.valueOf(RequestSetMoveState.DIR_TOP_LEFT));
		// Tags are boxed Byte values, since arrowPressed and arrowReleased cast getTag() back with
		// (Byte); any other tag type would throw there.
		arrowTop.setTag(Byte.valueOf(RequestSetMoveState.DIR_TOP));
		arrowTopRight.setTag(Byte.valueOf(RequestSetMoveState.DIR_TOP_RIGHT));
		arrowLeft.setTag(Byte.valueOf(RequestSetMoveState.DIR_LEFT));
		arrowRight.setTag(Byte.valueOf(RequestSetMoveState.DIR_RIGHT));
		arrowBottomLeft.setTag(Byte.valueOf(RequestSetMoveState.DIR_BOTTOM_LEFT));
		arrowBottom.setTag(Byte.valueOf(RequestSetMoveState.DIR_BOTTOM));
		arrowBottomRight.setTag(Byte.valueOf(RequestSetMoveState.DIR_BOTTOM_RIGHT));
		arrowZUp.setTag(Byte.valueOf(RequestSetMoveState.DIR_Z_UP));
		arrowZDown.setTag(Byte.valueOf(RequestSetMoveState.DIR_Z_DOWN));
		
		// set callbacks
		arrowTopLeft.callback=this;
		// Every arrow reports to this activity.
		arrowTop.callback=this;
		arrowTopRight.callback=this;
		arrowLeft.callback=this;
		arrowRight.callback=this;
		arrowBottomLeft.callback=this;
		arrowBottom.callback=this;
		arrowBottomRight.callback=this;
		arrowZUp.callback=this;
		arrowZDown.callback=this;
		
	}

	/***** buttons ********/
	@Click(R.id.btn_return)
	public void clickBack(){
		finish();
	}
	
	
	@Click(R.id.button_back)
	public void clickTopbarBack(){
		finish();
	}
	
	@Click(R.id.btn_connect)
	public void clickConnect() {
		// A connect attempt needs both the stored address and the port to pass isGoodString. If
		// either fails, the user is alerted and sent to settings with extra showDialog=1.
		boolean isGoodAddress = true;
		if (!Utils.isGoodString(Prefs.getAddress()))
			isGoodAddress = false;
		if (!Utils.isGoodString(Prefs.getPort()))
			isGoodAddress = false;

		if (!isGoodAddress) {
			AndroidUtils.alert(
					getString(R.string.alert_error_tcp_address_null), this);
			Intent settingsIntent = SettingsActivity_.intent(this).get();
			settingsIntent.putExtra("showDialog", 1);
			startActivity(settingsIntent);
		} else {
			// Connect only once both address and port are usable.
			mApp.mSyncMachine.connect();
		}

	}
	
	@Click(R.id.btn_disconnect)
	public void clickDisconnect() {
		
		mApp.mSyncMachine.disconnect(0,false);

	}	
	
	protected void clickFunctionButton(int button) {
		SyncMachine machine = mApp.getSyncMachine();
		// A function press without a running sync only gives an alert; nothing is sent.
		if (machine == null || !machine.isSyncRunning()) {
			AndroidUtils.alert(getString(R.string.alert_no_connection), this);
		} else {
			machine.actionClickFunctionButton(button);
		}
	}
	
	/***** update stuff ********/
	public void updateConnectionStatus() {
		SyncMachine machine = mApp.getSyncMachine();
		
		String status;

		// Disconnected: cover the right pane, hide both left panes and the speeds.
		if (machine == null || !machine.isSyncRunning()) {
			status = getString(R.string.machine_mode_disconnected);
			// make overlay visible for right pane
			overlayRight.setVisibility(View.VISIBLE);
			// set mode of left pane
			setLeftPaneMode(false, false);
			// hide speeds
			listSpeeds.setVisibility(View.INVISIBLE);
		} else {
			// While connected, this label only stays until updateMachineStatus sets the mode text.
			status = getString(R.string.machine_mode_conencting);

		}
		// set the textview
		txtStatus.setText(status);
		
	}
	
	/**
	 * GONE removes each pane from layout entirely, so the remaining pane takes the space.
	 */
	protected void setLeftPaneMode(boolean scrollVisible,
			boolean buttonsVisible) {
		// hide or show scroll pane
		if (scrollVisible) {
			scrollLeft.setVisibility(View.VISIBLE);
		} else {
			scrollLeft.setVisibility(View.GONE);
		}
		// hide or show buttons pane
		if (buttonsVisible) {
			buttonsLeft.setVisibility(View.VISIBLE);
		} else {
			buttonsLeft.setVisibility(View.GONE);
		}
	}
	
	protected void updateConnectButtons() {
		// The connect and disconnect buttons always have opposite enabled states.
		boolean isRunning = mApp.mSyncMachine.isSyncRunning();
		AndroidUtils.log("updating connect buttons");
			btnConnect.setEnabled(!isRunning);
			btnDisconnect.setEnabled(isRunning);
	}
	
	public void updateFunctionButtons(){
		
		SyncMachine machine = mApp.getSyncMachine();
		RequestSetFunctions request = machine.mRequestSetFunction;
		if (request == null) {
			layButtons.setVisibility(View.GONE);
		} else {
			layButtons.setVisibility(View.VISIBLE);
			// Six slots are filled. A slot gets a label only if its index is below both
			// mLabelsCount and the list size. For example, with mLabelsCount 4 and three labels,
			// slots 0 to 2 get labels and slots 3 to 5 are hidden.
			for (int i = 0; i < 6; i++) {
				if (i < request.mLabelsCount && i < request.mLabels.size()) {
					String s = request.mLabels.get(i);
					Utils.log("function name[%d] =%s", i,
							String.valueOf(s));
					// only show if functon name string has a length of 1 or
					// more character (without spaces)

					if (!Utils.isGoodString(s)
							|| s.replace(" ", "").length() == 0) {
						// A blank label such as "  " becomes empty after spaces are removed, so
						// its button is hidden like a missing one.
						setFunctionButton(i, null);
					} else {
						Utils.log(" %s length %d", s,
								s.length());
						setFunctionButton(i, s);
					}

				} else {
					setFunctionButton(i, null);
				}
			}
		}
		// hide rows without any visible buttons
		for (int i = 0; i < 3; i++) {
			// Row i holds slots 2i and 2i+1, and a row is hidden when both of its buttons are
			// hidden. This loop also runs when there is no request.
			LinearLayout layRow = (LinearLayout) layButtons.getChildAt(i);
			Button b1 = (Button) layRow.getChildAt(0);
			Button b2 = (Button) layRow.getChildAt(1);
			if (b1.getVisibility() == View.GONE
					&& b2.getVisibility() == View.GONE) {

				layRow.setVisibility(View.GONE);
			} else {
				layRow.setVisibility(View.VISIBLE);
			}
		}		
		
	}
	
	/**
	 * Hidden buttons keep their enabled state; only visible ones are changed.
	 */
	private void setFunctionButtonsEnabled(boolean enabled) {
		for (int i = 0; i < 6; i++) {
			Button b = getFunctionButton(i);
			if (b.getVisibility() != View.GONE)
				b.setEnabled(enabled);
		}
	}

	private void hideFunctionButtons() {
		layButtons.setVisibility(View.GONE);
	}	
	
	/**
	 * The defaults apply when there is no connection or no status yet; they blank all fields, and
	 * position gets spaces.
	 */
	public void updateMachineStatus(){
		String workMode=null;
		String position="     ";
		String line = "";
		String tool = "";
		String fileName = "";
		String progress = "";
		String timeLeft = "";
		
		SyncMachine machine = mApp.getSyncMachine();
		// Fields are filled only with a running sync and a received status response.
		if(machine!=null && machine.isSyncRunning() && machine.mResponseStatus!=null){
			boolean enableFunctionButtons = false;
			ResponseSetStatus r = machine.mResponseStatus;
			// modes: 0 idle, 1 manual, 2 running, 3 paused
			if (r.mode==ResponseSetStatus.MODE_IDLE){
				workMode=getString(R.string.machine_mode_idle);
				// make overlay visible for right pane
				overlayRight.setVisibility(View.VISIBLE);
				// set mode of left pane
				setLeftPaneMode(true, false);
				// hide speeds
				listSpeeds.setVisibility(View.INVISIBLE);
				// Idle, program and paused modes allow escape and pause and show the scroll pane.
				enableFunctionButtons=true;
			}else if (r.mode==ResponseSetStatus.MODE_MANUAL){
				workMode=getString(R.string.machine_mode_manual);
				// hide overlay for right pane
				overlayRight.setVisibility(View.GONE);
				// set mode of left pane
				setLeftPaneMode(false, true);
				// show speeds
				listSpeeds.setVisibility(View.VISIBLE);
				// Manual mode is the only mode that removes the overlay and shows the speeds, so
				// the arrows can be used; escape and pause are disabled.
				enableFunctionButtons=false;				
				
			}else if (r.mode==ResponseSetStatus.MODE_PROGRAM){
				workMode=getString(R.string.machine_mode_running);
				// make overlay visible for right pane
				overlayRight.setVisibility(View.VISIBLE);
				// set mode of left pane
				setLeftPaneMode(true, false);
				// hide speeds
				listSpeeds.setVisibility(View.INVISIBLE);								
				enableFunctionButtons=true;				
			}else if (r.mode==ResponseSetStatus.MODE_PROGRAM_PAUSED){
				workMode=getString(R.string.machine_mode_paused);
				// make overlay visible for right pane
				overlayRight.setVisibility(View.VISIBLE);
				// set mode of left pane
				setLeftPaneMode(true, false);
				// hide speeds
				listSpeeds.setVisibility(View.INVISIBLE);								
				enableFunctionButtons=true;				
			}
			
			updateFunctionButtons();
			
			btnEscape.setEnabled(enableFunctionButtons);
			btnPause.setEnabled(enableFunctionButtons);
			
			// Locale.US fixes the decimal separator to a dot whatever the device locale is.
			position = String.format(Locale.US,getString(R.string.sync_position_format), r.currentX,r.currentY,r.currentZ);
			if (Utils.isGoodString(r.currTool))tool = r.currTool;
			if (Utils.isGoodString(r.currLine))line = r.currLine;
			if (Utils.isGoodString(r.currFileName))fileName = r.currFileName;
			// Masking with 0xFF reads the progress byte as unsigned, for example (byte)0xC8, which
			// is -56 signed, becomes 200.
			int progressInt = r.progress & 0xFF;
			progress = String.format(getString(R.string.sync_progress_format),  progressInt);
			// A description sent by the machine replaces the built-in mode name.
			if (Utils.isGoodString(r.modeDescription))workMode=r.modeDescription;
			
			// Splits the seconds into minutes and seconds, for example 125 gives 2 and 5.
			int timeLeftMinutes=r.secondsLeft/60;
			int timeLeftSeconds=r.secondsLeft-(timeLeftMinutes*60);
			
			timeLeft = String.format(getString(R.string.sync_time_left_format),timeLeftMinutes,timeLeftSeconds);
			
		}
		// set all the status text views
		if (Utils.isGoodString(workMode))txtStatus.setText(workMode);
		// The views are always rewritten, so a disconnect clears old values; the status text
		// changes only when workMode was set.
		txtPosition.setText(position);
		txtLine.setText(line);
		txtCurrentTool.setText(tool);
		txtCurrentFile.setText(fileName);
		txtCurrentProgress.setText(progress);
		txtTimeLeft.setText(timeLeft);
		
	}
	
	/**
	 * Shows the speeds of the latest SyncMachine request, or an empty list when there is none.
	 */
	public void updateSpeeds(){
		SyncMachine m = mApp.getSyncMachine();
		if (m==null || m.mRequestSetSpeeds==null){
			mAdapter.mItems=null;
		}else{
			// speeds just received: the first one is selected, and stays deselectable
			if (mAdapter.mItems!=m.mRequestSetSpeeds.mSpeeds && m.mRequestSetSpeeds.mSpeeds.size()>0)
				mAdapter.selectedId=0;
			mAdapter.mItems=m.mRequestSetSpeeds.mSpeeds;
		}
		// Redraw even when cleared, so old rows disappear.
		mAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * Sets the pause button to pause or resume according to the status mode and attaches listeners
	 * that capture the current SyncMachine. It is called again on every status event, so the
	 * button toggles with the mode.
	 */
	public void updateSpecialButtons(){
		final SyncMachine m = mApp.getSyncMachine();
		boolean isPause=true;
		String titleEsc = getString(R.string.btn_sync_escape);
		String titlePause = getString(R.string.btn_sync_pause);
		boolean enableButtons = true;
		
		if (m==null || m.mResponseStatus==null){
			
		}else{
			ResponseSetStatus status = m.mResponseStatus;
			// Only the paused mode turns the button into resume.
			if (status.mode ==ResponseSetStatus.MODE_PROGRAM_PAUSED){
				isPause=false;
				titlePause=getString(R.string.btn_sync_resume);
				enableButtons=true;
				
			}else if (status.mode ==ResponseSetStatus.MODE_PROGRAM){
				isPause=true;
				titlePause=getString(R.string.btn_sync_pause);
				enableButtons=true;
				
			}else if (status.mode ==ResponseSetStatus.MODE_IDLE){
				isPause=true;
				titlePause=getString(R.string.btn_sync_pause);
				enableButtons=true;
				
			}else if (status.mode ==ResponseSetStatus.MODE_MANUAL){
				isPause=true;
				titlePause=getString(R.string.btn_sync_pause);
				enableButtons=true;
			}
		}
		// The escape title is always the same; only the pause title depends on the mode.
		btnEscape.setText(titleEsc);
		btnPause.setText(titlePause);
		
		if (!enableButtons){
			btnEscape.setEnabled(false);
			btnPause.setEnabled(false);

		}else{
			btnEscape.setEnabled(true);
			btnPause.setEnabled(true);
			btnEscape.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					m.actionEscape();
					
				}
			});
			// isPause chooses between actionPause and actionResume for the next press.
			if (isPause){
				btnPause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m.actionPause();
						
					}
				});
				
			}else{
				btnPause.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						m.actionResume();
						
					}
				});				
			}
		}
		
	}
	
	/**
	 * Enables the eight planar arrows; the Z arrows are not touched here.
	 */
	public void updateDirectionButtons(){
		SyncMachine m = mApp.getSyncMachine();
		
		boolean enabled = true;
		
		arrowTop.setEnabled(enabled);
		arrowTopLeft.setEnabled(enabled);
		arrowTopRight.setEnabled(enabled);
		arrowBottom.setEnabled(enabled);
		arrowBottomLeft.setEnabled(enabled);
		arrowBottomRight.setEnabled(enabled);
		arrowRight.setEnabled(enabled);
		arrowLeft.setEnabled(enabled);
		
		
	}	
	
	/**** update all ****/
	public void updateAll(){
		// updateMachineStatus runs after updateConnectionStatus so that a mode text replaces the
		// connecting label.
		updateConnectButtons();
		updateFunctionButtons();
		updateConnectionStatus();
		updateMachineStatus();
		updateSpeeds();
		updateSpecialButtons();
		updateDirectionButtons();
	}
	
	/***** getFunctionButton ****/
	protected Button getFunctionButton(int i) {
		// calculate function button column and row
		int row = i / 2;
		// Slots run two to a row, for example i=3 gives row 1 and column 1.
		int column = i % 2;
		LinearLayout layRow = (LinearLayout) layButtons.getChildAt(row);
		Button button = (Button) layRow.getChildAt(column);
		return button;
	}
	
	/**
	 * Hides the slot for a missing label, or shows it with the label and a listener that sends its
	 * number.
	 */
	protected void setFunctionButton(final int i,String s) {
		Button button = getFunctionButton(i);
		Utils.log("checking button %d",i);
		if (!Utils.isGoodString(s)) {
			// if function name is null, hide button
			button.setVisibility(View.GONE);
			Utils.log("setting button %d to gone",i);
		} else {		
			Utils.log("setting button %d to visible",i);
			// if function name is available.
			button.setVisibility(View.VISIBLE);
			// set name
			button.setText(s);

			// add click handles
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number sent to the machine counts from 1, so slot 0 sends 1.
					clickFunctionButton(i + 1);
				}
			});

		}

	}	
	
	/***** listeners ****/
	public void arrowPressed(ImageArrow imageArrow){
		
		// Starts a move in the tagged direction with the selected speed index, provided a sync is
		// running, a status exists and a speed is chosen.
		byte direction = (Byte) imageArrow.getTag();
		int selectedId = mAdapter.selectedId;
		Utils.log("arrow pressed %d",direction);
		SyncMachine m = mApp.getSyncMachine();
		if(m==null || !m.isSyncRunning() || m.mResponseStatus==null){
			AndroidUtils.log("nothing to do here");
			return;
		}
		if (selectedId<0){
			AndroidUtils.alert(getString(R.string.alert_error_select_speed_first), this);
			return;
		}
		
		// only start moving when not already moving
		if (mCurrentMoveDirection==0){
			// A nonzero mCurrentMoveDirection marks a running move, and pressing another arrow
			// meanwhile is ignored.
			mCurrentMoveDirection=direction;
			m.actionMoveStart(direction, selectedId);
			Utils.log("started moving %d");
		}
	}
	
	/**
	 * Stops the move only when the released arrow is the one that started it.
	 */
	public void arrowReleased(ImageArrow imageArrow){
		byte direction = (Byte) imageArrow.getTag();
		int selectedId = mAdapter.selectedId;
		Utils.log("arrow pressed: %d", direction);
		SyncMachine m = mApp.getSyncMachine();
		if(m==null || !m.isSyncRunning() || m.mResponseStatus==null){
			AndroidUtils.log("nothing to do here");
			// no connection: no move goes on, the next press may start one
			mCurrentMoveDirection=0;
			return;
		}
		// With no speed chosen, arrowPressed could not have started a move, so there is nothing to
		// stop.
		if (selectedId<0){
			return;
		}
		
		// Releasing a different arrow leaves the running move going.
		if (mCurrentMoveDirection==direction){
			m.actionMoveStop();
			mCurrentMoveDirection=0;
			Utils.log("sopped moving");
			
		}		
		
		
	}
	
	public void setRightOverlayHeight(int height){
		// Assumes the overlay sits inside a RelativeLayout, or the cast fails.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)overlayRight.getLayoutParams();
		p.height=height;
		overlayRight.setLayoutParams(p);
		
	}
	
	/******* events ****/
	public class EventReceiver {	
		
		/**
		 * A connection change can affect every part of the screen, so all of it is refreshed.
		 */
		@Subscribe
		public void eventUpdateConnectionProxy(
				EventConnectionUpdated event) {
			updateAll();
		}
		
		@Subscribe
		public void eventSetFunctionsProxy(EventSetFunctions event){
			updateFunctionButtons();
		}
		
		/**
		 * A status change affects both the status fields and the pause and resume button.
		 */
		@Subscribe
		public void eventSetMachineStatus(EventSetStatus event){
			updateMachineStatus();
			updateSpecialButtons();
		}
		
		@Subscribe
		public void eventSetSpeeds(EventSetSpeeds event){
			updateSpeeds();
		}
		
		/**
		 * Each message box request opens its own dialog.
		 */
		@Subscribe
		public void eventMessageBox(EventMessageBox event){
			showDialogMessageBox(event.mRequest);
		}
		
		/**
		 * These events are received but cause no change on screen.
		 */
		@Subscribe
		public void eventCommandsSent(EventCommandsSent event){
		}
		
		@Subscribe
		public void eventSentVersion(EventSentVersion event){
		}		

		
		/**
		 * The screen is refreshed first, then an alert is shown for each known error code; other
		 * codes only cause the refresh.
		 */
		@Subscribe
		public void eventError(EventError event) {
			updateAll();
			if (event.error!=null)
				switch(event.error.errorCode){
				case ResponseError.ERROR_ARGUMENT:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_argument), SyncActivity.this);
					break;
				case ResponseError.ERROR_SIZE:
					AndroidUtils.alert(getString(R.string.alert_error_command_wrong_size), SyncActivity.this);
					break;
				case ResponseError.ERROR_CRC:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_crc), SyncActivity.this);
					break;
				case ResponseError.ERROR_WRONG_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_command), SyncActivity.this);
					break;
				case ResponseError.ERROR_UNSUPPORTED_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_unsupported_command), SyncActivity.this);
					break;
					
				}


			
		}
	}	
	
	

}
