/*
 * Lets the user build a new program command or edit a copy of the current one, and on save puts it
 * into Program.mProgram after it passes validation. onPostCreate picks the mode and then fills up
 * to nine argument rows from the command's performer. Text watchers copy every edit into mCommand,
 * so saving only has to validate and store it. A performer picker dialog swaps mCommand for a
 * fresh command and rebuilds the rows. While the screen is resumed, a bus receiver cancels
 * message-box requests during sync and shows alerts for five device error codes.
 */
package de.drarador;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.squareup.otto.Subscribe;

import de.drarador.core.AndroidUtils;
import de.drarador.core.App;
import de.drarador.models.Command;
import de.drarador.models.Performer;
import de.drarador.models.Program;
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

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
@EActivity(R.layout.a_new_command)
public class NewCommandActivity extends Activity {

	/**
	 * Used both as the extra's key and as its expected value: new mode is chosen only when the
	 * extras map this key to this same string.
	 */
	public static final String NEW_FLAG = "new_flag";
	/**
	 * True when mCommand is a clone of the program's current command, false when it is a fresh
	 * command to insert.
	 */
	boolean isEdit;

	/**
	 * The working command that all inputs write into. The performer dialog may replace it, and the
	 * watchers always read this field, so they follow the replacement.
	 */
	public Command mCommand;

	@ViewById(R.id.title_topbar)
	TextView txtTopBarTitle;
	@ViewById(R.id.row_comment_ref)
	View wrapper_comment;
	@ViewById(R.id.edit_comment_value)
	EditText editComment;
	@ViewById(R.id.btn_cancel)
	Button btnCancel;
	@ViewById(R.id.btn_save)
	Button btnSave;
	@ViewById(R.id.btn_select_code)
	Button btnCode;
	
	LinearLayout focusDummy;
	LinearLayout wrapperInputs;
	LinearLayout wrapperButtons;
	
	View wrapperTopbar;
	private PerformerAdapter mPerformerAdapter;
	/**
	 * Kept in a field so the adapter's click handler can cancel the dialog after a choice.
	 */
	private Dialog mDialogPerformer;
	private App mApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content view is set, which is why this
		// runs in onCreate.
		setupFullScreen();
		this.mApp = (App) getApplication();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, which builds a new receiver each time.
		App.deregisterReceiver(this.mReceiver);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Must run first, because the row setup below reads mCommand.
		setMode();
		// Created before setupCallbacks, whose picker dialog hands it to its list view.
		this.mPerformerAdapter = new PerformerAdapter(this);
		wrapperInputs = (LinearLayout) findViewById(R.id.wrapper_parameters);
		wrapperButtons = (LinearLayout) findViewById(R.id.wrapper_buttons);
		focusDummy = (LinearLayout) findViewById(R.id.dummy_focus);
		wrapperTopbar = findViewById(R.id.wrapper_topbar_ref);

		AndroidUtils.setText(R.id.title_topbar, getString(R.string.title_add_command), this);

		final View rootView = findViewById(R.id.wrapper_main);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(

		new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// hide the top bar while the soft keyboard takes up screen space
				int h = AndroidUtils.getScreenHeight(NewCommandActivity.this);
				// Example: a 1920 px screen with the root shrunk to 1100 px gives a difference of
				// 820, which is over 130, so the bar is hidden.
				if (h - rootView.getHeight() > 130) {
					wrapperTopbar.setVisibility(View.GONE);
				} else {
					wrapperTopbar.setVisibility(View.VISIBLE);
				}
			}
		});
		// The rows are filled before the watchers are attached, so this first fill calls no
		// setValue.
		setupInputsForCommand();
		setupCallbacks();
	}

	private EventReceiver mReceiver;
	
	@Override
	protected void onResume() {
		super.onResume();

		this.mReceiver = new EventReceiver();
		App.registerReceiver(this.mReceiver);
	}

	/**
	 * Subscriber object for App's bus. Only message boxes and errors are acted on; the other
	 * events are received and dropped.
	 */
	public class EventReceiver {
		@Subscribe
		public void eventUpdateConnectionProxy(
				EventConnectionUpdated event) {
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
			
			// While sync runs, each message-box request is answered at once with the cancel id
			// instead of being shown.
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
				// Codes other than these five show nothing.
				switch(event.error.errorCode) {
				
				case ResponseError.ERROR_WRONG_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_command), NewCommandActivity.this);
					break;
					
				case ResponseError.ERROR_SIZE:
					AndroidUtils.alert(getString(R.string.alert_error_command_wrong_size), NewCommandActivity.this);
					break;
				case ResponseError.ERROR_ARGUMENT:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_argument), NewCommandActivity.this);
					break;
				case ResponseError.ERROR_CRC:
					AndroidUtils.alert(getString(R.string.alert_error_wrong_crc), NewCommandActivity.this);
					break;
				case ResponseError.ERROR_UNSUPPORTED_COMMAND:
					AndroidUtils.alert(getString(R.string.alert_error_unsupported_command), NewCommandActivity.this);
					break;
				}
			}			
		}
	}

	@Click(R.id.title_topbar)
	public void clickTopbarTitle() {
		// Closes without the slide animation that finishLikeANinja applies.
		finish();
	}

	private void setMode() {
		Bundle b = getIntent().getExtras();
		// Edit is the default: no extras, or a different flag value, keeps edit mode.
		isEdit = true;
		if (b != null && b.getString(NEW_FLAG).equals(NEW_FLAG)) {
			isEdit = false;
		}
		if (isEdit) {
			// Works on a clone, so the program's command changes only when save replaces it;
			// cancel and back leave it untouched.
			mCommand = Program.mProgram.getCurrentCommand().cloneCommand(this);
		} else {
			mCommand = new Command(Performer.getDefaultPerformer());
		}
	}

	private void setupFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Click(R.id.btn_cancel)
	void clickCancel() {
		finishLikeANinja();
	}

	@Click(R.id.btn_save)
	void clickSave() {
		// An invalid command shows its getErrors text and keeps the screen open.
		if (!mCommand.isValid(this)) {
			AndroidUtils.alert(mCommand.getErrors(), NewCommandActivity.this);
		} else {
			if (!isEdit) {
				// A new command is inserted after the current position, while an edit replaces the
				// command at that position.
				Program.mProgram.addAfterCurrentPos(mCommand);
			} else {
				Program.mProgram.replaceCurrentCommand(mCommand, this);
			}
			finishLikeANinja();
		}
	}

	@Override
	public void onBackPressed() {
		finishLikeANinja();
	}

	private void finishLikeANinja() {
		finish();
		// Called right after finish so the slide animations replace the default transition.
		overridePendingTransition(R.anim.slide_in_from_bot,
				R.anim.slide_out_to_top);
	}

	private void setupInputsForCommand() {
		// Moves focus onto the dummy layout so that no argument field holds it after the rows are
		// rebuilt.
		focusDummy.requestFocusFromTouch();
		focusDummy.requestFocus();
		
		if (mCommand.mPerformer != null) {
			btnCode.setText(mCommand.mPerformer.getFullName(this));
		}

		if (mCommand.mPerformer.isComment) {
			wrapper_comment.setVisibility(View.VISIBLE);
			editComment.setText(mCommand.comment);
		} else {
			wrapper_comment.setVisibility(View.GONE);
		}
		
		// The nine rows are the children of wrapper_parameters. A performer with 3 argNames shows
		// rows 0–2 and hides and disables rows 3–8.
		for (int i = 0; i < 9; i++) {
			EditText edit = (EditText) getEdit(i);
			TextView label = getLabel(i);
			TextView info = getInfo(i);

			if (i < mCommand.mPerformer.argNames.length) {
				label.setVisibility(View.VISIBLE);
				label.setText(mCommand.mPerformer.argNames[i]);
				edit.setEnabled(true);
				edit.setVisibility(View.VISIBLE);
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				// NEGATIVE_INFINITY marks an unset argument, which is shown as an empty field.
				if(mCommand.args[i] != Float.NEGATIVE_INFINITY) {
					edit.setText(Utils.format(mCommand.args[i]));
				} else {
					edit.setText("");
				}
				
				info.setVisibility(View.VISIBLE);
				info.setText(mCommand.mPerformer.getHint(i, this));
			} else {
				label.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				edit.setEnabled(false);
				edit.setFocusable(false);
				edit.setFocusableInTouchMode(false);
				info.setVisibility(View.GONE);
			}
		}
	}

	private void setupCallbacks() {
		editComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Copies the comment on every change. Its row is visible only for comment
				// performers.
				mCommand.comment = s.toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
			}
		});
		
		for (int i = 0; i < 9; i++) {
			EditText edit = (EditText) getEdit(i);

			// A final copy, so that each watcher writes its own argument index.
			final int j = i;
			edit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// an empty or unparsable input marks the argument as unset
					try {
						if(s != null && s.length() > 0) {
							mCommand.setValue(j, Float.parseFloat(s.toString()));
						} else {
							mCommand.setValue(j, Float.NEGATIVE_INFINITY);
						}
					} catch (Exception e) {
						// Text such as "-" makes parseFloat throw, so the argument becomes unset.
						mCommand.setValue(j,  Float.NEGATIVE_INFINITY);
					}
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				public void afterTextChanged(Editable s) {
				}
			});
		}

		// Builds a new dialog on each click. Every such dialog shares the one adapter.
		btnCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View dialogViewInner = AndroidUtils.inflate(R.layout.dialog_select_code, null, NewCommandActivity.this);
				mDialogPerformer = new Dialog(NewCommandActivity.this, R.style.ThemeDialog);
				mDialogPerformer.setContentView(dialogViewInner);
				AndroidUtils.setText(R.id.title_topbar, NewCommandActivity.this.getString(R.string.title_select_code), dialogViewInner);
								
				ListView commandListView = (ListView)dialogViewInner.findViewById(R.id.list_view_select_code);
				commandListView.setAdapter(mPerformerAdapter);
				commandListView.setOnItemClickListener(mPerformerAdapter);
				
				mDialogPerformer.show();
			}
		});
	}

	private View getEdit(int i) {
		// Row i of wrapper_parameters. Each row holds the edit_value, edit_label and txt_info
		// views looked up by the three getters.
		return wrapperInputs.getChildAt(i).findViewById(R.id.edit_value);
	} 

	private TextView getLabel(int i) {
		return (TextView) wrapperInputs.getChildAt(i).findViewById(
				R.id.edit_label);
	}

	private TextView getInfo(int i) {
		return (TextView) wrapperInputs.getChildAt(i).findViewById(
				R.id.txt_info);
	}
	
	/**
	 * Serves the picker rows and handles taps on them. getItem returns null, so row content comes
	 * only from getView reading Performer.mPerformers.
	 */
	private class PerformerAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {
		ArrayList<Performer> mItems;
		
		public PerformerAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public int getCount() {
			// Leaves out the last entry: with 5 performers, only indexes 0 to 3 get rows.
			return Performer.mPerformers.size()-1;
		}
		
		@Override
		public String getItem(int position) {
			return null;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = AndroidUtils.inflate(R.layout.row_code, null, NewCommandActivity.this);
			}
			Performer p = Performer.mPerformers.get(position);
			AndroidUtils.setText(R.id.txt_command, p.getFullName(NewCommandActivity.this), v);
			return v;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Throws away the previous argument values and comment; the new command starts from
			// its constructor's defaults.
			mCommand = new Command(Performer.mPerformers.get(position));	
			
			// The watchers exist by now, so filling the texts here also calls setValue on the new
			// command with the parsed text.
			setupInputsForCommand();
			// Closes the dialog that the btnCode click listener stored in mDialogPerformer.
			mDialogPerformer.cancel();
		}
	}
}
