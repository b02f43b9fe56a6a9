/*
 * Hosts the main editing screen: a rendered view of the current program beside a right-hand pane
 * that shows one of three panels, the command list, a save panel or an open panel, chosen by
 * setMode. All three list adapters read shared state held elsewhere, mostly the static
 * Program.mProgram and the .nc files in the app's external files folder, so after any change the
 * matching notifyDataSetChanged must run to refresh both rows and buttons. Sending commands to the
 * machine starts in a dialog, goes through the app's SyncMachine, and finishes in the
 * EventReceiver handlers, which update or close that dialog as connection, sent and error events
 * arrive. The receiver is registered in onResume and removed in onPause, and settings are
 * reapplied to the program on every resume.
 */
package de.drarador;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.SeekBarProgressChange;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.mobeta.android.dslv.DragSortListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import de.drarador.core.AndroidUtils;
import de.drarador.core.App;
import de.drarador.core.CheckableRelativeLayout;
import de.drarador.core.Prefs;
import de.drarador.core.VerticalSeekBar;
import de.drarador.models.Command;
import de.drarador.models.Performer;
import de.drarador.models.Program;
import de.drarador.models.ProgramLoadedListener;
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

import java.io.File;
import java.io.FileFilter;
import java.text.NumberFormat;

@SuppressLint("DefaultLocale")
@EActivity(R.layout.a_main)
public class MainActivity extends AndroidApplication implements ZoomListener,
        ProgramLoadedListener {

    /**
     * Mode values passed to setMode; each one makes exactly one of the commands, save and open
     * panels visible.
     */
    public static final int MODE_COMMANDS = 1;
    public static final int MODE_FILE_SAVE = 2;
    public static final int MODE_FILE_OPEN = 3;
    /**
     * Resolution of the zoom seek bar: progress 0..200 maps to zoom 1..0 in setZoom, and
     * zoomChanged applies the inverse mapping.
     */
    public static final int ZOOM_STEPS = 200;

    @ViewById(R.id.btn_topbar_logo) ImageView btnLogo;
    @ViewById(R.id.btn_toggle_2d3d) ImageView btnToggle2d3d;
    @ViewById(R.id.btn_toggle_list) ImageView btnToggleList;
    @ViewById(R.id.btn_open_sync) ImageView btnOpenSync;
    @ViewById(R.id.btn_toggle_move_rotate) ImageView btnToggleMoveRotate;
    @ViewById(R.id.wrapper_game) LinearLayout wrapperGame;
    @ViewById(R.id.wrapper_file_save_ref) LinearLayout wrapperFileSave;
    @ViewById(R.id.wrapper_file_open_ref) LinearLayout wrapperFileOpen;
    @ViewById(R.id.wrapper_commands_ref) LinearLayout wrapperCommands;
    @ViewById(R.id.wrapper_right_side) RelativeLayout wrapperRightSide;
    @ViewById(R.id.seek_zoom) VerticalSeekBar seekZoom;
    @ViewById(R.id.list_view) DragSortListView listCommands;
    @ViewById(R.id.list_view_file_open) ListView listFileOpen;
    @ViewById(R.id.list_view_file_save) ListView listFileSave;  
    @ViewById(R.id.btn_topbar_file_delete) ImageView btnTopBarFileDelete; 
    @ViewById(R.id.btn_topbar_save) ImageView btnTopBarSave;
    @ViewById(R.id.btn_topbar_sync) ImageView btnTopBarSync;
    @ViewById(R.id.btn_file_open_confirm) LinearLayout btnFileLoadConfirm;
    @ViewById(R.id.btn_file_open_cancel) LinearLayout btnFileLoadCancel;
    @ViewById(R.id.btn_file_save_confirm) LinearLayout btnFileSaveConfirm;
    @ViewById(R.id.btn_file_save_cancel) LinearLayout btnFileSaveCancel;
    @ViewById(R.id.btn_edit) LinearLayout btnEdit;
    @ViewById(R.id.btn_delete) LinearLayout btnDelete;  
    @ViewById(R.id.title_topbar) TextView txtTitle;
    @ViewById(R.id.edit_file_name) EditText editFileName;
    /**
     * Current panel; onBackPressed reads it to decide between returning to the command list and
     * asking to leave.
     */
    int mode = MODE_COMMANDS;
    protected View dialogView;
    private FileOpenAdapter mAdapterFileOpen;
    private FileSaveAdapter mAdapterFileSave;
    private CommandAdapter mAdapter;
    /**
     * Name of the file picked in the open panel, or null when none is picked; it drives the
     * confirm and delete buttons through updateButtonsFileOpen.
     */
    String fileNameToRead = null;
    public App mApp;
    public Game game;
    public Command newCommand;
    private View viewGame;
    protected DialogFragment dialog;
    /**
     * Holds the send dialog only while it is showing; the dismiss listener sets it back to null,
     * so every event handler must check for null before touching its views.
     */
    public Dialog mDialogSendCommands = null;
    /**
     * Set true each time the send dialog opens and by its execute button, and false by its cancel
     * button; eventSentVersion sends commands only while it is true.
     */
    protected boolean mSendCommands;
    private EventReceiver mReceiver;
    /**
     * Multiplier for the N numbers shown in the list, reloaded from preferences on each resume;
     * with step 10, instruction 3 is shown as N30.
     */
    int stepSize = 1;
    /**
     * Request code that lets onActivityResult recognise the return from the terms screen.
     */
    private static final int REQUEST_ACCEPT_LICENCE = 123419;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // Performers are initialised before the program is built from the last used file name, and
        // the activity registers as the listener for that program's load.
        Performer.initPerformers();
        

    	String lastProgram = Prefs.getLastProgramName();
        Program.initProgram(lastProgram, AndroidUtils.getFilePath(lastProgram,this), this);
        Program.mProgram.fileReadListener = this;
        
        mApp = (App) getApplication();
        game = new Game();
        // The game renders the same shared program that the list adapters read, so edits made
        // through the list show up in the view.
        game.mProgram = Program.mProgram;
        game.zoomListener = this;
        
        float density = AndroidUtils.getDensity(this);
        game.useSmoothLines = true;
        // Screens with density 1.4 or lower get the small font; for example, density 1.0
        // qualifies, while 2.0 keeps the default font.
        if (density <= 1.4) {
        	// on small devices, use small font
        	AndroidUtils.log("density %f", AndroidUtils.getDensity(this));
        	game.useSmallFont = true;
        }
        
        setupFullScreen();
    }    
    
	/**
	 * Android requires window features to be requested before the content view is set, so this
	 * runs from onCreate.
	 */
	private void setupFullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
    protected void onPause() {
        super.onPause();
        App.deregisterReceiver(mReceiver);
        if (isFinishing()) {
        	// disconnect from the machine
        	mApp.getSyncMachine().disconnect(0, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // A fresh receiver is registered each time; it is the same object that onPause removes.
        mReceiver = new EventReceiver();
        App.registerReceiver(mReceiver);

        String colorG00 = Prefs.getColor(Prefs.COLOR_G00);
        Integer maxInstructions = Prefs.getInt(Prefs.MAX_INSTRUCTIONS, 100);
        Program.mProgram.setMaxInstructions(maxInstructions);
        Program.mProgram.machine.setG00Color(colorG00);
        
        // Applies colours for tools 1 to 99: preference key i+1 is stored into machine slot i, so
        // tool 1 goes to slot 0.
        for (int i = 0; i < 99; i++) {
        	String color = Prefs.getToolColor(i+1);
        	Program.mProgram.machine.setToolColor(i, color);
        }
        Program.mProgram.machine.setIsRelativeForCircle(Prefs.getBoolean(Prefs.RELATIVE_COORDS, false));
        Program.mProgram.setTableSize(Prefs.getTableX(),Prefs.getTableY(), Prefs.getTableZ());
        Program.mProgram.setMaterialSize(Prefs.getMaterialX(),Prefs.getMaterialY(), Prefs.getMaterialZ());
        Program.mProgram.setZeroPoint(Prefs.getZeroX(),Prefs.getZeroY(), Prefs.getZeroZ());
                
        stepSize = Prefs.getInt(Prefs.STEP_SIZE, Program.DEFAULT_STEP_SIZE);
        
        // mAdapter is created in onPostCreate, which Android calls before onResume, so it already
        // exists here; refreshing it also updates the command buttons.
        mAdapter.notifyDataSetChanged();
        
        // Until the license is accepted, the terms screen is opened over this one on every resume;
        // onActivityResult closes the app if it was not accepted.
        if (!Prefs.agreedOnLicense()) {
        	startActivityForResult(TermsActivity_.intent(this).get(), REQUEST_ACCEPT_LICENCE);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the stored preference rather than resultCode, so only an actual agreement keeps
		// the activity open.
		if (requestCode == REQUEST_ACCEPT_LICENCE){
			if (!Prefs.agreedOnLicense()) {
				finish();
			}
		}
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Wraps the game in an Android view and places it in the layout's game container.
        viewGame = initializeForView(game, false);
        wrapperGame.addView(viewGame);        
        mAdapter = new CommandAdapter(this);
        listCommands.setAdapter(mAdapter);
        // The drop listener reorders the program; the same adapter handles both row rendering and
        // row clicks.
        listCommands.setDropListener(onDrop);
        listCommands.setOnItemClickListener(mAdapter);
        
        mAdapterFileOpen = new FileOpenAdapter(this);        
        mAdapterFileSave = new FileSaveAdapter(this);
        
        listFileOpen.setAdapter(mAdapterFileOpen);
        listFileOpen.setOnItemClickListener(mAdapterFileOpen);
        
        listFileSave.setAdapter(mAdapterFileSave);
        listFileSave.setOnItemClickListener(mAdapterFileSave);
        
        // copy bundled assets
        AndroidUtils.copyAssets(this);
        
        // The initial mode switch shows the command panel and puts the current file name in the
        // title.
        setMode(MODE_COMMANDS, false);    
    }
    
   
    @Override
    public void onBackPressed() {
        // Only the command panel asks for confirmation before finishing; the save and open panels
        // simply return to it.
        if (mode == MODE_COMMANDS) {
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dialog_leave_title)
            .setMessage(R.string.dialog_leave_desc)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();    
                }

            })
            .setNegativeButton(R.string.no, null).show();
        } else {
            setMode(MODE_COMMANDS, false);
        }
    }

    /**
     * Moves a dragged command and keeps the selected index pointing at the same command after the
     * move.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping a row onto its own position changes nothing, so no move or refresh happens.
            if (from != to) {
            	AndroidUtils.log("dropped from %d to %d", from, to);
                Program.mProgram.moveCommand(from,to);
                
                // fix selected item
                if (Program.mProgram.selectedItemPosition == from) {
                	Program.mProgram.selectedItemPosition = to; 
                } else if (from < Program.mProgram.selectedItemPosition && to >= Program.mProgram.selectedItemPosition) {
                	Program.mProgram.selectedItemPosition--;
                } else if (from > Program.mProgram.selectedItemPosition && to <= Program.mProgram.selectedItemPosition) {
                	Program.mProgram.selectedItemPosition++;
                }
                
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs on every edit of the file name box, so the save button is enabled only while the text
     * is a valid name.
     */
    @TextChange(R.id.edit_file_name)
    public void editFileName() {
        updateButtonsFileSave();
    }

    @Click(R.id.btn_close_list)
    public void clickCloseList() {
        showRightPane(false);
    }

    
    @Click(R.id.btn_topbar_logo)
    public void clickCloseLogo() {
        showRightPane(false);
    }
    
    @Click(R.id.btn_toggle_list)
    public void clickShowList() {
        showRightPane(true);
    }

    @Click(R.id.btn_open_sync)
    public void clickOpenSync() {
    	SyncActivity_.intent(this).start();
    }
    
    @Click(R.id.btn_toggle_2d3d)
    public void clickToggle2d3d() {
        game.toggle2D3D();
        // toggle2D3D runs first, so isPerspective already holds the new state when the icons are
        // chosen; the move/rotate toggle exists only in 3D.
        if(game.isPerspective) {
            btnToggle2d3d.setImageResource(R.drawable.ic_3d);
            btnToggleMoveRotate.setVisibility(View.VISIBLE);
            
            // The move/rotate icon is synced to the camera's current mode, which persists across
            // 2D/3D switches.
            if (game.mCamera.getMode() == CameraManager.MODE_MOVE) {
            	   // change image of btnToggleRotate
                btnToggleMoveRotate.setImageResource(R.drawable.ic_pan); 
            }
            else {
            	// change image of btnToggleRotate
                btnToggleMoveRotate.setImageResource(R.drawable.ic_rotate); 
            }
        }
        else {
            btnToggle2d3d.setImageResource(R.drawable.ic_2d);
            btnToggleMoveRotate.setVisibility(View.GONE);
        }
    }
    
    @Click(R.id.btn_toggle_move_rotate)
    public void clickToggleMoveRotate() {
        // The move/rotate button is hidden in 2D, so reaching the else branch means a click on a
        // button that should not be visible.
        if(game.isPerspective) {
        	game.mCamera.toggleMode();
            
            if (game.mCamera.getMode() == CameraManager.MODE_MOVE) {
            	   // change image of btnToggleRotate
                btnToggleMoveRotate.setImageResource(R.drawable.ic_pan); 
            }
            else {
            	// change image of btnToggleRotate
                btnToggleMoveRotate.setImageResource(R.drawable.ic_rotate); 
            }
        }
        else {
            AndroidUtils.alert(getString(R.string.alert_debug_clicked_invisible_button),this);
        }
    }
    
    @Click(R.id.btn_add)
    public void clickAddCommand() {
    	
    	// A new command is refused once the program already holds mMaxLines commands, a limit set
    	// in onResume from the MAX_INSTRUCTIONS preference.
    	if(Program.mProgram.mMaxLines <= Program.mProgram.size()) {
    		AndroidUtils.alert(getString(R.string.alert_command_limit_reached),this);
    	}
    	else {
	        Intent intent = NewCommandActivity_.intent(this).get();
	        // The NEW_FLAG extra tells the command screen to create a command; the edit path below
	        // starts the same screen without it, so it works on the current command instead.
	        intent.putExtra(NewCommandActivity.NEW_FLAG, NewCommandActivity.NEW_FLAG);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    	}
    }
    
    @Click(R.id.btn_edit)
    public void clickEditCommand() {
        // Edit and delete both act on the program's current command and refuse to continue when
        // none is selected.
        if (Program.mProgram.getCurrentCommand() != null) {
            Intent intent = NewCommandActivity_.intent(this).get();
        	startActivity(intent);
            overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        } else {
            AndroidUtils.alert(getString(R.string.alert_select_command),this);
        }
    }

    @Click(R.id.btn_delete)
    public void clickDeleteCommand() {
        if(Program.mProgram.getCurrentCommand() != null) {
            new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.dialog_delete_command_title)
            .setMessage(R.string.dialog_delete_command_desc)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After deleting, the adapter refresh also disables edit and delete if no
                    // command is selected anymore.
                    Program.mProgram.deleteCurrentCommand();
                    mAdapter.notifyDataSetChanged();
                }
            }).setNegativeButton(R.string.no, null).show();
        } else {
            AndroidUtils.alert(getString(R.string.alert_select_command),this);
        }       
    }
    
    @Click(R.id.btn_topbar_file_delete)
    public void clickFileDelete() {
        // The path is resolved before the dialog appears, so the confirmation deletes the file
        // that was picked at the moment of the click.
        final String path = AndroidUtils.getFilePath(fileNameToRead,this);
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.dialog_file_delete_title)
        .setMessage(R.string.dialog_file_delete_desc)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AndroidUtils.deleteFile(path);
                // Clearing the pick and refreshing makes the open adapter list the folder again,
                // and it hides the delete button and disables confirm.
                fileNameToRead = null;
                mAdapterFileOpen.notifyDataSetChanged();
                updateButtonsFileOpen();
            }
        }).setNegativeButton(R.string.no, null).show();
    }
    
    @Click(R.id.btn_file_save_cancel)
    public void clickFileSaveCancel() {
        setMode(MODE_COMMANDS, false);
    }

    @Click(R.id.btn_file_open_cancel)
    public void clickFileOpenCancel() {
        setMode(MODE_COMMANDS, false);
    }

    @Click(R.id.btn_file_save_confirm)
    public void clickFileSaveConfirm() {
        
    	// Appends the .nc extension when it is missing, so "plan" is saved as "plan.nc", matching
    	// the filter used by both file lists.
    	String name = editFileName.getText().toString();
    	if (!name.endsWith(".nc")) {
    		// add extension, if required
    		name += ".nc";
    	}
    	String path = AndroidUtils.getFilePath(name,this);
    	String error = Program.mProgram.saveToFile(name, path);
        // A null or empty error string counts as success; on failure the save panel stays open so
        // the user can choose another name.
        if (error != null && error.length() != 0) {
            AndroidUtils.alert(error, this);
        } else {
            Prefs.saveFileName(name);
            editFileName.setText("");
            setMode(MODE_COMMANDS, false);
        }
    }

    @Click(R.id.btn_file_open_confirm)
    public void clickFileOpenConfirm() {
    	// The confirm button is enabled only when fileNameToRead is a valid name, so this runs
    	// with a picked file.
    	String path = AndroidUtils.getFilePath(fileNameToRead,this);
    	String error = Program.mProgram.loadFile(fileNameToRead, path);
    	
        if (error != null && error.length() != 0) {
            AndroidUtils.alert(error, this);
        } else {
        	
            Prefs.saveFileName(fileNameToRead);
            editFileName.setText("");
            setMode(MODE_COMMANDS, false);
        }
    }

    @Click(R.id.btn_topbar_save)
    public void clickFileSaveMode() {
        // Both file modes need mounted external storage, because the files live in the app's
        // external files folder.
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
        	setMode(MODE_FILE_SAVE, false);
        } else {
            AndroidUtils.alert(getString(R.string.alert_no_external_memory),this);
        }
    }

    @Click(R.id.btn_topbar_file)
    public void clickFileOpenMode() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
        	setMode(MODE_FILE_OPEN, false);
        } else {
            AndroidUtils.alert(getString(R.string.alert_no_external_memory),this);
        }
    }
    
    @Click(R.id.btn_topbar_sync)
    public void clickTopbarSync() {
        showSendCommandsDialog();

    }
    
    /**
     * Called from the dialog's execute button; when the machine is already syncing the commands go
     * out at once, otherwise only a connection is started.
     */
    protected void clickSendCommands() {
    	SyncMachine m = mApp.getSyncMachine();
    	
    	if (m.isSyncRunning()) {
    		// send now!
    		actionSendCommands();    		
    	} else {
    		// first, connect to the machine
    		 m.connect();
    	}
    	// Switches the dialog into its busy state: error hidden, execute disabled and progress
    	// shown; eventUpdateConnectionProxy reverses this if the connection is lost.
    	if (mDialogSendCommands != null) {
    		
	    	// show progress bar
    		TextView txtError = (TextView)mDialogSendCommands.findViewById(R.id.txt_error_message);
	    	txtError.setVisibility(View.GONE);
	    	Button btnSend = (Button)mDialogSendCommands.findViewById(R.id.btn_execute);
	    	btnSend.setEnabled(false);
	    	
	    	ProgressBar bar = (ProgressBar)mDialogSendCommands.findViewById(R.id.progress);
	    	bar.setVisibility(View.VISIBLE);
    	}
    }
      
    
    /**
     * Passes this activity to the sync machine, which performs the actual send; the result comes
     * back as EventCommandsSent or EventError.
     */
    private void actionSendCommands() {
    	SyncMachine m = mApp.getSyncMachine();
    	if (m != null) {
    		m.actionSendCommands(this);

    	}    	
    }
    
    /**
     * Builds and shows the send dialog, and stores it in mDialogSendCommands so the event handlers
     * can update it.
     */
    protected void showSendCommandsDialog() {
    	    	
    	// check preferences ...
    	boolean isGoodAddress = true;
    	// Both the address and the port must pass Utils.isGoodString; if either fails, the
    	// settings screen opens with a showDialog extra and no dialog is built.
    	if ((!Utils.isGoodString(Prefs.getAddress()))) {    		
    		isGoodAddress = false;
    	}
    	if ((!Utils.isGoodString(Prefs.getPort()))) {
    		isGoodAddress = false;
    	}
    	if (!isGoodAddress) {
    		AndroidUtils.alert(getString(R.string.alert_error_tcp_address_null), this);
    		
    		// start Settings Activity
        	Intent settingsIntent = SettingsActivity_.intent(this).get();
        	settingsIntent.putExtra("showDialog", 1);
        	startActivity(settingsIntent);
        	return;
    	}
    	
    	final Dialog dialog = new Dialog(this, R.style.ThemeDialog);
    	View v = AndroidUtils.inflate(R.layout.dialog_send_commands,null,this);
    	
    	TextView message = (TextView)v.findViewById(R.id.txt_message);
    	TextView txtTitle = (TextView)v.findViewById(R.id.title_topbar);
    	txtTitle.setText(R.string.dilalog_title_send_commands);
    	message.setText(R.string.dialog_send_commands_body);
    	Button btnCancel = (Button)v.findViewById(R.id.btn_cancel);
    	Button btnExecute = (Button)v.findViewById(R.id.btn_execute);
    	
    	// default
    	mSendCommands = true;
    	
    	btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSendCommands = false;
				dialog.dismiss();
			}
		});
    	btnExecute.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSendCommands = true;
				clickSendCommands();
			}
		});
          	    	
        // The dismiss listener clears the shared reference, whether the dialog closes through
        // cancel, eventCommandsSent or the back key.
        dialog.setContentView(v);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDialogSendCommands = null;				
			}
		});
        
        mDialogSendCommands = dialog;
        dialog.show();
        
    	SyncMachine m = mApp.getSyncMachine();
    	// When a connection attempt is already running, the dialog opens in its busy state, so
    	// execute cannot start a second attempt.
    	if (m.isTryingToConnect) {
    		// show progress bar ...
    		TextView txtError = (TextView)mDialogSendCommands.findViewById(R.id.txt_error_message);
        	txtError.setVisibility(View.GONE);
        	Button btnSend = (Button)mDialogSendCommands.findViewById(R.id.btn_execute);
        	btnSend.setEnabled(false);
        	
        	ProgressBar bar = (ProgressBar)mDialogSendCommands.findViewById(R.id.progress);
        	bar.setVisibility(View.VISIBLE);
    	}
    }

    private void setMode(int newMode, boolean animation) {

        // All three adapters are refreshed before the switch, so whichever panel becomes visible
        // shows current data and button states.
        mAdapter.notifyDataSetChanged();
        mAdapterFileSave.notifyDataSetChanged();
        mAdapterFileOpen.notifyDataSetChanged();
        
        switch (newMode) {
        case MODE_COMMANDS:
            // The title shows the current program's file name, and only when it has one.
            if (Program.mProgram.mFileName != null)
                txtTitle.setText(Program.mProgram.mFileName);
            AndroidUtils.hideKeyboard(this,editFileName);
            wrapperCommands.setVisibility(View.VISIBLE);
            wrapperFileSave.setVisibility(View.GONE);
            wrapperFileOpen.setVisibility(View.GONE);
            break;
        case MODE_FILE_SAVE:
        	
            // The save box is prefilled with the current file name, which also makes that file
            // highlighted in the save list.
            if (Program.mProgram.mFileName != null)
            	editFileName.setText(Program.mProgram.mFileName);
            wrapperCommands.setVisibility(View.GONE);
            wrapperFileSave.setVisibility(View.VISIBLE);
            wrapperFileOpen.setVisibility(View.GONE);
            updateButtonsFileSave();
            break;
        case MODE_FILE_OPEN:
            // The current file is preselected in the open list, so confirming at once reloads it.
            if (Program.mProgram.mFileName != null)
            	fileNameToRead = Program.mProgram.mFileName;
            wrapperCommands.setVisibility(View.GONE);
            wrapperFileSave.setVisibility(View.GONE);
            wrapperFileOpen.setVisibility(View.VISIBLE);
            updateButtonsFileOpen();
            break;
        }
        // The mode is stored last; onBackPressed relies on it.
        mode = newMode;
    }
    
    public void updateButtonsCommands() {
        // Edit and delete are enabled only while a command is selected.
        if (Program.mProgram.getCurrentCommand() ==null) {
            btnDelete.setEnabled(false);
            btnEdit.setEnabled(false);
        } else {
            btnDelete.setEnabled(true);
            btnEdit.setEnabled(true);
        }
        // The sync button is shown only when the program holds at least one command.
        if (btnTopBarSync != null) {
        	if (Program.mProgram.mCommands != null && Program.mProgram.mCommands.size() >0){
        		btnTopBarSync.setVisibility(View.VISIBLE);
        	} else {
        		btnTopBarSync.setVisibility(View.GONE);
        	}
        }
    }
    
    public void updateButtonsFileOpen() {

        // Confirm and delete are available only for a non-empty name that AndroidUtils accepts as
        // a file name.
        if (fileNameToRead == null || fileNameToRead.toString().length() == 0  ||
                !AndroidUtils.isFilenameValid(fileNameToRead,this)) {
            btnFileLoadConfirm.setEnabled(false);
        	btnTopBarFileDelete.setVisibility(View.GONE);
        } else {
            btnFileLoadConfirm.setEnabled(true);
        	btnTopBarFileDelete.setVisibility(View.VISIBLE);
        }
    }
    private void updateButtonsFileSave() {
        Editable text = editFileName.getText();
        if (text == null || text.toString().length() == 0  ||
                !AndroidUtils.isFilenameValid(text.toString(),this)) {
            btnFileSaveConfirm.setEnabled(false);
        } else
            btnFileSaveConfirm.setEnabled(true);
    }

    /**
     * Shows the right pane when mode is true and hides it otherwise; the fade is applied to the
     * command panel's alpha, while visibility changes are made on the pane container.
     */
    private void showRightPane(boolean mode) {
        if(mode) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(wrapperCommands, "alpha", 0.3f, 1);
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Showing happens at animation start, so the pane is visible during the 500 ms
                    // fade-in, and the list and sync toggles are hidden while it is open.
                    wrapperRightSide.setVisibility(View.VISIBLE);
                    btnToggleList.setVisibility(View.GONE);
                    btnOpenSync.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    wrapperRightSide.clearAnimation();
                    wrapperRightSide.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(wrapperCommands, "alpha", 1, 0.5f);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding waits for the 200 ms fade to end before the pane disappears and the
                    // list and sync toggles come back.
                    wrapperRightSide.clearAnimation();
                    wrapperRightSide.setVisibility(View.GONE);
                    btnToggleList.setVisibility(View.VISIBLE);
                    btnOpenSync.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Wraps the shared program rather than holding its own items: count, items and selection all
     * come from Program.mProgram, so it stays current after any change plus a refresh.
     */
    class CommandAdapter extends ArrayAdapter<Command> implements
            AdapterView.OnItemClickListener {

        public CommandAdapter(Context context) {
            super(context,0);
        }

        @Override
        public int getCount() {
            return Program.mProgram.size();
        }

        @Override
        public Command getItem(int i) {
            return Program.mProgram.getCommand(i);
        }

        
        
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            
        	// Recycled rows are reused and a new row is inflated only when none is passed in.
        	CheckableRelativeLayout v = (CheckableRelativeLayout)view;
            final Command c = Program.mProgram.getCommand(i);
            if ( v == null ) {
                v = (CheckableRelativeLayout) AndroidUtils.inflate(R.layout.row_command, null, MainActivity.this);
            }
            
            
            if (c != null) {
            	
            	NumberFormat f = NumberFormat.getNumberInstance();
            	// Ensures a zero-padded display for small numbers, so 0 shows as "0"; the
            	// default-locale format may add grouping separators, such as 1,000 in English.
            	f.setMinimumIntegerDigits(1);                                                                

            	// Comment lines show just their text; other lines get an N prefix equal to
            	// stepSize times the instruction number.
            	if (c.mPerformer.isComment) {
            		// don't show line numbers for comments
            		AndroidUtils.setText(R.id.txt_command,String.format("%s", c.asString()),v);
                } else {
                	
                	// Commands that are not recognised carry a "(*)" mark before the N prefix, for
                	// example "(*)N20 ...".
                	if (!c.isRecognized()) {
                		int n = Program.mProgram.getInstructionNumber(i);
                		String nPrefix = f.format(stepSize*n);
                		// mark unrecognized commands
                		AndroidUtils.setText(R.id.txt_command,String.format("(*)N%s %s", nPrefix, c.asString()),v);
                	} else {
                		int n = Program.mProgram.getInstructionNumber(i);
                		String nPrefix = f.format(stepSize*n);
                    	AndroidUtils.setText(R.id.txt_command,String.format("N%s %s", nPrefix, c.asString()),v);
                	}
                }
            }

            final TextView txtCommand = (TextView) v.findViewById(R.id.txt_command);
            // The selected row gets a highlight colour, and all other rows get a fully transparent
            // background, so that recycled rows lose any earlier highlight.
            if ( Program.mProgram.selectedItemPosition == i) {
                txtCommand.setBackgroundColor(Color.parseColor("#fad17f"));
            } else {
                txtCommand.setBackgroundColor(Color.parseColor("#00000000"));
            }
            
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            // Clicking the selected row again clears the selection by setting it to -1; clicking
            // any other row selects it.
            if (Program.mProgram.selectedItemPosition == position) {
                Program.mProgram.selectedItemPosition = -1;                
            } else {
                Program.mProgram.selectedItemPosition = position;
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateButtonsCommands();
        }

    }

    /**
     * Logs the exception and alerts the user; both file adapters call it when the folder cannot be
     * listed.
     */
    public void errorOpeningFolder(Exception e) {
    	AndroidUtils.logException(e);
    	AndroidUtils.alert("Error accessing SD card",this);
    }
    
    @SuppressLint("NewApi")
    private class FileSaveAdapter extends ArrayAdapter<File> implements
            AdapterView.OnItemClickListener {

        /**
         * Lists the .nc files of the external files folder and syncs the clicked file into the
         * file name box.
         */
        File parentFolder = new File(AndroidUtils.getExternalFilesPath(MainActivity.this));
        File[] files;
        
        public FileSaveAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public int getCount() {
            // The folder is listed again on every count request, and getItem and getView index
            // into the array from the most recent listing; any failure leaves the count at 0.
            int count = 0;
            try {
            	files = parentFolder.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						return (pathname.getName().endsWith(".nc"));
					}
				});
            	count = files.length;
            	AndroidUtils.log("number of files %d", count);
            } catch (Exception e) {
            	AndroidUtils.logException(e);
            	
            	errorOpeningFolder(e);
            	
            }
            
            // With no files to show, the file name box is clicked programmatically.
            if (count == 0) {
            	editFileName.performClick();
            }
            return count;
        }

        @Override
        public File getItem(int i) {
            return files[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View v = view;
            if ( v == null ) {
                v = AndroidUtils.inflate(R.layout.row_filename, null, MainActivity.this);
            }

            AndroidUtils.setText(R.id.txt_command,files[i].getName(),v);

            TextView txtCommand = (TextView) v.findViewById(R.id.txt_command);
            // A row is highlighted when its name matches the text typed in the file name box
            // exactly.
            if (editFileName.getText() != null && editFileName.getText().toString().equals(files[i].getName())) {
                txtCommand.setBackgroundColor(Color.parseColor("#fad17f"));
            } else {
                txtCommand.setBackgroundColor(Color.parseColor("#00000000"));
            }

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Copying the clicked name into the box triggers the @TextChange handler, which
            // updates the save button.
            editFileName.setText(files[position].getName());
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            updateButtonsCommands();
        }

    }

    @SuppressLint("NewApi")
    private class FileOpenAdapter extends ArrayAdapter<File> implements
            AdapterView.OnItemClickListener {

        /**
         * Same listing as the save adapter, but the picked name is stored in fileNameToRead rather
         * than in an edit box.
         */
        File parentFolder = new File(AndroidUtils.getExternalFilesPath(MainActivity.this));
        File[] files;
        
        public FileOpenAdapter(Context context) {
            super(context, 0);

        }

        @Override
        public int getCount() {
            int count = 0;
            // A listing failure alerts the user and leaves the count at 0, so the open list shows
            // as empty.
            try {
            	// list only .nc files
            	files = parentFolder.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File pathname) {
						return (pathname.getName().endsWith(".nc"));
					}
				});
            	count = files.length;
            	AndroidUtils.log("number of files %d", count);
            } catch (Exception e) {
            	errorOpeningFolder(e);                
            }
        
            return count;
        }

        @Override
        public File getItem(int i) {
            return files[i];
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View v = view;

            if ( v == null ) {
                v = AndroidUtils.inflate(R.layout.row_filename, null, MainActivity.this);
            }

            AndroidUtils.setText(R.id.txt_command,files[i].getName(),v);

            TextView txtCommand = (TextView) v.findViewById(R.id.txt_command);
            // The highlight follows fileNameToRead, so a row stays highlighted until another file
            // is picked or the picked file is deleted.
            if (fileNameToRead != null && fileNameToRead.equals(files[i].getName())) {
                txtCommand.setBackgroundColor(Color.parseColor("#fad17f"));
            } else {
                txtCommand.setBackgroundColor(Color.parseColor("#00000000"));
            }

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            fileNameToRead = files[position].getName();
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshing also updates the confirm and delete buttons, so picking a row enables
            // them at once.
            super.notifyDataSetChanged();
            updateButtonsFileOpen();
        }

    }

	@Override
	public void zoomChanged(final float current) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				seekZoom.setMax(ZOOM_STEPS);
				seekZoom.setProgressAndThumb((int) ((1-current) * ZOOM_STEPS));
			}
		});
	}
	
	@SeekBarProgressChange(R.id.seek_zoom)
    public void setZoom() {
        game.setZoom(1 - seekZoom.getProgress() / (float) ZOOM_STEPS);
    }

	@Override
	public void notifyProgramLoaded() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game, menu);
        return true;
    }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 // Handled items return true, and any other item goes to the superclass.
		 boolean result = true;
		 
		 switch (item.getItemId()) {
		 case R.id.action_settings:
			 SettingsActivity_.intent(this).start();
			 break;
		 case R.id.action_open_file:
			 clickFileOpenMode();
			 break;
		 case R.id.action_save_file:
			 clickFileSaveMode();
			 break;
		 case R.id.action_reset_program:
			 Program.mProgram.reset();
			 break;
		 default:
			 result = super.onOptionsItemSelected(item);
		 }
		 return result;
	 }

	/**
	 * Otto subscriber for sync events, active only while registered between onResume and onPause.
	 */
	public class EventReceiver {
		
		@Subscribe
		public void eventSetFunctionsProxy(EventSetFunctions event)
		{
		}
    	@Subscribe 
    	public void eventSetMachineStatus(EventSetStatus event) {
    	}
    	
    	@Subscribe
    	public void eventSetSpeedsStatus(EventSetSpeeds event) {    		    		
    	}
    	
    	@Subscribe 
    	public void eventUpdateConnectionProxy(EventConnectionUpdated event) {
    		SyncMachine m = mApp.getSyncMachine();
    		
    		// When syncing is not running after a connection update, the send dialog, if open,
    		// shows the no-connection error and leaves its busy state, so the user can try again.
    		if (!m.isSyncRunning()) {
    			if (mDialogSendCommands != null) {
    				TextView txtError = (TextView)mDialogSendCommands.findViewById(R.id.txt_error_message);
    		    	txtError.setText(R.string.error_no_connection);
    		    	txtError.setVisibility(View.VISIBLE);
        			
        			Button btnSend = (Button)mDialogSendCommands.findViewById(R.id.btn_execute);
            		btnSend.setEnabled(true);
            		    		
            		ProgressBar bar = (ProgressBar)mDialogSendCommands.findViewById(R.id.progress);
            		bar.setVisibility(View.GONE);
    			}    			
    		}
    	}
    	
    	@Subscribe 
    	public void eventMessageBox(EventMessageBox event) {
    		
    		SyncMachine m = mApp.getSyncMachine();
    		// While syncing is running, each message box the machine requests is answered at once
    		// with CANCEL_ID.
    		if (m != null && m.isSyncRunning()) {
    			// dismiss message box
    			m.actionDismissMessageBox(RequestShowMessageBox.CANCEL_ID, event.mRequest);
    		}    		
    	}

    	@Subscribe 
    	public void eventCommandsSent(EventCommandsSent cmd) {
    			// The dialog is closed, and success reported, only if it is still open; a send
    			// finishing after the dialog was dismissed produces no alert.
    			if (mDialogSendCommands != null) {
    				// close dialog
    				mDialogSendCommands.dismiss();
    				AndroidUtils.alert(getString(R.string.alert_commands_sent), MainActivity.this);
    			}
    		
    		
    	}
    	
    	@Subscribe 
    	public void eventSentVersion(EventSentVersion event) {
    		// Commands are sent only if the user has not cancelled the dialog since it was last
    		// opened.
    		if (mSendCommands) {
    			// send commands
    			actionSendCommands();
    		}
    		
    	}
    	
    	@Subscribe
    	public void eventError(EventError event) {
    		
    		// Each known error code gets its own alert; a null error or an unlisted code produces
    		// no alert at all.
    		if (event.error != null) {
    			switch (event.error.errorCode) {
    			case ResponseError.ERROR_ARGUMENT:
    				// wrong argument
    				AndroidUtils.alert(getString(R.string.alert_error_wrong_argument), MainActivity.this);
    				break;
    			case ResponseError.ERROR_SIZE:
    				// command wrong size
    				AndroidUtils.alert(getString(R.string.alert_error_command_wrong_size), MainActivity.this);
    				break;
    			case ResponseError.ERROR_CRC: 
    				// wrong checksum
    				AndroidUtils.alert(getString(R.string.alert_error_wrong_crc), MainActivity.this);
    				break;
    			case ResponseError.ERROR_WRONG_COMMAND: 
    				// wrong command number
    				AndroidUtils.alert(getString(R.string.alert_error_wrong_command), MainActivity.this);
    				break;
    			case ResponseError.ERROR_UNSUPPORTED_COMMAND:
    				// unsupported command version
    				AndroidUtils.alert(getString(R.string.alert_error_unsupported_command), MainActivity.this);
    				break;    			
    			}
    		}		
    	}		
	 }
}
