/*
 * Shows a settings dialog that starts from an enabled array (metronome, gorc, mode) and a values
 * array (bpm, script index), and sends the choices to a SettingsCallback when OK is pressed. The
 * constructor only stores these values, and onCreate builds the views and wires the buttons,
 * toggles, seek bar and spinner. The bpm field is the shared state: the minus and plus buttons
 * step it and redraw the seek bar and label, while a drag on the seek bar is reverted to bpm and
 * shows an upgrade toast.
 */
package com.britevik.layataranglite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class SettingsDialog extends Dialog {
	
	private SettingsCallback callback;
	private int bpm;
	private int scriptIndex;
	private boolean metronomeOn;
	private boolean gorcOn;
	private boolean modeOn;
	Context context;
	private SeekBar bpmBar;

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {		
		
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { 
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	// Only touch drags are reverted; the setProgress calls made by this code report
        	// fromUser as false, so they do not trigger the toast or a loop back into this method.
        	if (fromUser){
        		// signify need for upgrade
    			showUpgradeMessage();        		
    			// reset bpm bar
    			seekBar.setProgress(bpm - 30);
        	}
        }
    };

	View.OnClickListener clickListener  = new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
	    	switch (view.getId()){
	      	case R.id.btndlgok:
	      	{
	      		// Both arrays use the same order the constructor reads: metronome, gorc, mode,
	      		// then bpm and script index.
	      		boolean enabled[] = new boolean[3];
	      		int values[] = new int[2];
	      		ToggleButton toggle = (ToggleButton)findViewById(R.id.btnmetronome);      			
	      		enabled[0] = toggle.isChecked();
	      		toggle = (ToggleButton)findViewById(R.id.btngorc);
	      		enabled[1] = toggle.isChecked();
	      		toggle = (ToggleButton)findViewById(R.id.btnmode);
	      		enabled[2] = toggle.isChecked();

	    		// Seek bar progress is bpm offset by 30; for example, progress 60 gives 90 bpm.
	    		values[0] = bpmBar.getProgress() + 30;
	    		
	    		Spinner spinnerbolscript = (Spinner) findViewById(R.id.spinnerbolscript);
	    		values[1] = spinnerbolscript.getSelectedItemPosition();
	    		callback.onSettingsChanged(enabled, values);
	    		dismiss();
	      	}
	      	break;
	      	case R.id.btnm5:
	      		// Steps by 5 and clamps to 30..120; e.g. 90 minus 5 gives 85, and 120 plus 5 stays
	      		// at 120.
	      		bpm = (bpm - 5 < 30) ? 30 : bpm - 5;
	      		break;
	      	case R.id.btnp5:
	        	// Caps at 120; for example, 118 plus 5 gives 120.
	        	bpm = (bpm + 5 <= 120) ? bpm + 5 : 120;
	      		break;	      	
	      }
	    	
	    	// Runs after every handled click, so the bar and the label always track the stepped
	    	// bpm.
	    	bpmBar.setProgress(bpm - 30);
			showBpm(bpm);
	    }
		};
  
	/**
	 * Views do not exist yet, so the values are only stored for onCreate to apply; enabledIn needs
	 * at least three entries and values at least two.
	 */
	public SettingsDialog(Context context, boolean[] enabledIn, int[] values, SettingsCallback callback) {
		super(context);		
		this.context=context;
		metronomeOn = enabledIn[0];
		gorcOn = enabledIn[1];
		modeOn = enabledIn[2];
		bpm = values[0];
		scriptIndex = values[1];
		this.callback = callback;
	}
	
	private void showBpm(int mbpm){
		((TextView)findViewById(R.id.textbpm)).setText("\u2669" + "=" + mbpm);
	}
	
	// Callback interface for returning the chosen settings
	public interface SettingsCallback {
		void onSettingsChanged(boolean[] enabled, int[] values);
	}
	
	public void showUpgradeMessage() {
		Toast toast = Toast.makeText( getContext(), 
				"Not available in the lite version. Please upgrade to the full version which includes this and many more features. ",
		Toast.LENGTH_SHORT);
			toast.show();
		}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

       findViewById(R.id.btnm5).setOnClickListener(clickListener);
       findViewById(R.id.btnp5).setOnClickListener(clickListener);  
       findViewById(R.id.btndlgok).setOnClickListener(clickListener);
       
       // metronome button
       ToggleButton tbmetro = (ToggleButton)findViewById(R.id.btnmetronome);
       tbmetro.setChecked(metronomeOn);
       // Any change shows the upgrade toast and puts the toggle back to checked, so the metronome
       // cannot be switched off here.
       tbmetro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {             
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	   // for lite version just always put checked and call upgrade
   				showUpgradeMessage();
                // toggle back to checked
        	   buttonView.setChecked(true);
          }
       });
       
       ToggleButton tbgorc = (ToggleButton)findViewById(R.id.btngorc);
       tbgorc.setChecked(gorcOn);
  
      ToggleButton tbMode = (ToggleButton)findViewById(R.id.btnmode);
      tbMode.setChecked(modeOn);
      // The metronome panel is hidden unless the metronome was on when the dialog opened; toggling
      // it later does not change its visibility.
      findViewById(R.id.llmetrosettings).setVisibility(View.INVISIBLE);
      
      if (metronomeOn) findViewById(R.id.llmetrosettings).setVisibility(View.VISIBLE);
 
      bpmBar = (SeekBar)findViewById( R.id.bpmBar);
  	  // The listener is attached before setProgress, but that call is not from the user, so it
  	  // shows no toast.
  	  bpmBar.setOnSeekBarChangeListener(seekListener);							
  	  bpmBar.setProgress(bpm - 30);
  	  ((TextView)findViewById(R.id.textbpm)).setText("\u2669" + "=" + bpm);

	  String scripts[] = context.getResources().getStringArray(R.array.bolscript);
	  ArrayAdapter<String> scriptAdapter = new ArrayAdapter<String>(context, R.layout.row, R.id.rowtext, scripts);
	  scriptAdapter.setDropDownViewResource( R.layout.row_dropdown);
	  Spinner spinnerbolscript = (Spinner)findViewById(R.id.spinnerbolscript);
     	  spinnerbolscript.setAdapter( scriptAdapter);
      // scriptIndex must be a valid position in the bolscript array.
      spinnerbolscript.setSelection(scriptIndex);
               
    } // end on create
    
}
