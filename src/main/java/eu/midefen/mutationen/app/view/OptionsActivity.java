/*
 * Shows the options screen and passes its button clicks to the shared presenter. onCreate
 * registers this activity as the options view, fetches the presenter and read-only model from the
 * service locator, and sets the debug toggle from the model. Clicks on the toggle and the crash
 * button call the presenter, which can push the model state back through setDebugControl. Build
 * date and package version are shown as text, with fallbacks when reading them fails.
 */
package eu.midefen.mutationen.app.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import eu.midefen.mutationen.app.AppBuildDate;
import eu.midefen.mutationen.app.ConcreteServiceLocator;
import eu.midefen.mutationen.app.R;
import eu.midefen.mutationen.app.SaichiExceptionHandler;
import eu.midefen.mutationen.app.model.ReadonlyGeoModel;
import eu.midefen.mutationen.app.presenter.Presenter;

/**
 * shows options of app: debug control, debug crash, build date and version. 
 */
public class OptionsActivity extends Activity implements View.OnClickListener, OptionsView 
{
    private Presenter _presenter;
    private ReadonlyGeoModel _geoModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SaichiExceptionHandler.register(this);

        // Registered as options view so the presenter can reach setDebugControl; presenter and
        // model are read before the layout exists.
        ConcreteServiceLocator.getInstance().setOptionsView(this);
        _presenter = ConcreteServiceLocator.getInstance().getPresenter();
        _geoModel = ConcreteServiceLocator.getInstance().getReadonlyGeoModel();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);


        final ToggleButton toggleDebugControl = (ToggleButton) findViewById( R.id.toggleButtonDebugControl ); 
        toggleDebugControl.setOnClickListener( this );
        // Starts in the model's current debug state.
        toggleDebugControl.setChecked(_geoModel.getDebugControl());
        
        final Button buttonDebugCrash = (Button) findViewById( R.id.buttonDebugCrash ); 
        buttonDebugCrash.setOnClickListener( this );

        final TextView textBuildDate = (TextView) findViewById( R.id.textBuildDate ); 
        try {
            // Any exception while reading the build date leaves the text "Error." instead of
            // ending onCreate.
            textBuildDate.setText( AppBuildDate.getBuildDate( this ) );
        } catch ( Exception e2 ) {
            textBuildDate.setText( "Error." );
        }
        
        
        String ourVersion = ourVersion();

        final TextView textVersion = (TextView) findViewById( R.id.textVersion ); 
        textVersion.setText( ourVersion );
    }

    // returns version name and version code of this package
    private String ourVersion() {
        
        String version = "";
        int versioncode = 0;
        try {
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versioncode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch ( PackageManager.NameNotFoundException e ) {
            version = "Error (NameNotFoundException)";
            e.printStackTrace();
        }
        // Gives e.g. "1.2(5)"; when the package is not found the code stays 0, giving "Error
        // (NameNotFoundException)(0)".
        return version + "(" + versioncode + ")";
    }

    @Override
    public final void onClick(View v) 
    {
        // tell presenter
         switch (v.getId()) { 
            case R.id.toggleButtonDebugControl:
                // The presenter changes the model; this view keeps no debug state of its own.
                _presenter.toggleDebugControl();
                break;
                
                
            case R.id.buttonDebugCrash:
                _presenter.debugCrash();
                break;
            }
    }

    @Override
    public final void setDebugControl(boolean debug) 
    {
        // Looked up again on each call, since no field keeps the toggle.
        final ToggleButton toggleDebugControl = (ToggleButton) findViewById( R.id.toggleButtonDebugControl );
        
        toggleDebugControl.setChecked(debug);
    }
}
