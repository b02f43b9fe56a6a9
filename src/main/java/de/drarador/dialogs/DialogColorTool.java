/*
 * Settings dialog that lists numbered tools and lets the user pick a colour for each one. The
 * outer fragment builds labels 1 to 99 and shows them in a list. Tapping a row opens the inner
 * colour-picker fragment, passing the row title and position. The picker reads the tool's stored
 * colour and saves each change back to Prefs under the number position + 1.
 */
package de.drarador.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.drarador.R;
import de.drarador.SettingsActivity;
import de.drarador.core.AndroidUtils;
import de.drarador.core.BaseDialogActivity;
import de.drarador.core.Prefs;

import java.util.ArrayList;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class DialogColorTool extends BaseDialogFragment {

	ToolAdapter mToolAdapter;
	public int mPosition = 0;

	/**
	 * Serves as both the list adapter and the row click listener, and draws its rows from mItems
	 * instead of the ArrayAdapter's own storage.
	 */
	private class ToolAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener
	{
		public ArrayList<String> mItems;

		public ToolAdapter(Context context) 
		{
			super(context, 0);
		}

		@Override
		public int getCount()
		{
			// mItems must be assigned before the list asks for a count; onCreateDialog does this
			// right after construction.
			return mItems.size();
		}

		@Override
		public String getItem(int position)
		{
			return null;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) 
		{
			View v = row;
			final SettingsActivity context = (SettingsActivity)getActivity();

			if ( v == null )
			{
				// Inflates a new row only when the list has no recycled view to reuse.
				v = AndroidUtils.inflate(R.layout.row_code, null, context);
			}

			AndroidUtils.setText(R.id.txt_command, mItems.get(position), v);

			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) 
		{
			showDialogToolColor(position);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();

		mToolAdapter = new ToolAdapter(context);
		// The labels must be in place before the adapter is attached to the list below.
		mToolAdapter.mItems = generateToolList();
		
		Dialog dialog = new Dialog(context, R.style.ThemeDialog);
		View v = AndroidUtils.inflate(R.layout.dialog_select_tool, null, context);
		setTitleDialog(R.string.title_select_tool, v);
		ListView list = (ListView)v.findViewById(R.id.list_view_select_tool);
		list.setAdapter(mToolAdapter);
		list.setOnItemClickListener(mToolAdapter);

		dialog.setContentView(v);
		
		return dialog;
	}
	
	/**
	 * Position is zero-based, so position 0 is the row labelled 1.
	 */
	public void showDialogToolColor(int position)
	{
		final DialogColorToolInner dialog = new DialogColorToolInner();
		final BaseDialogActivity context = (BaseDialogActivity)getActivity();
		dialog.mTitle = mToolAdapter.mItems.get(position);
		dialog.mPosition = position;
		context.showDialog(dialog);
	}
	
	private ArrayList<String> generateToolList()
	{
		final ArrayList<String> mItems = new ArrayList<String>();
		final String colorFormat = getString(R.string.settings_itemT_format);
		// The loop stops before 100, so there are 99 entries, labelled 1 to 99 by the format
		// string.
		for (int i = 1; i < 100; i++)
			mItems.add(String.format(colorFormat, i));
		return mItems;
	}
	
	/**
	 * The title and position are set by the outer dialog before it is shown, and
	 * onSaveInstanceState keeps them across recreation.
	 */
	public static class DialogColorToolInner extends BaseDialogFragment {
		public int mPosition = 0;
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("title", mTitle);
			outState.putInt("position", mPosition);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final BaseDialogActivity context = (BaseDialogActivity)getActivity();
			// A recreated fragment has lost the fields set by showDialogToolColor, so they are
			// read back from the saved bundle.
			if (savedInstanceState != null) {
				mTitle = savedInstanceState.getString("title");
				mPosition = savedInstanceState.getInt("position");
			}
			
		    // The stored key is position + 1, so that it matches the row label; for example,
		    // position 4 reads tool 5. parseColor throws if the stored string is not a valid
		    // colour.
		    final int startColor = Color.parseColor(Prefs.getToolColor(mPosition + 1)); 
		    final ColorPickerDialog colorPicker = new ColorPickerDialog(context, startColor);
	        colorPicker.setAlphaSliderVisible(false);
	        colorPicker.setTitle(mTitle);
	        setColorPickerTitle(colorPicker, mTitle, context);
		    
			colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			    @Override
			    public void onColorChanged(int newColor) 
			    {
					// Every colour picked is written at once, using the same position + 1 key that
					// was used to read it.
					Prefs.saveToolColor(mPosition + 1, newColor);
					AndroidUtils.log("settng color for %d", mPosition);
			    }
			});
			
		    return colorPicker;
		}
	}

}
