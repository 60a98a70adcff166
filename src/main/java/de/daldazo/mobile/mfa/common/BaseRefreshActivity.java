/*
 * Base screen for forms that sit under a swipe-to-refresh layout. It sets its own layout with an
 * up button, turns off the refresh spinner when asked and offers required-field checks. The
 * validate methods are meant to be chained: each takes the error flag from the previous call and
 * returns it ORed with its own failure. One pass therefore marks every bad field, and the final
 * result says whether any check failed.
 */
package de.daldazo.mobile.mfa.common;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;

public abstract class BaseRefreshActivity extends BaseActivity {
    protected boolean hasValidationError = false;

    /**
     * Assumes the id exists in the current layout; a missing view leaves the cast result null and
     * setText fails.
     */
    @Override
    public void setTextViewText(int viewId, String text){
        TextView textView = (TextView)findViewById(viewId);
        textView.setText(text);
    }

    /**
     * Stores the layout that stopRefreshing later turns off; screens that never call this keep it
     * null, and stopRefreshing then does nothing.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
         swipeRefreshLayout = refreshLayout;
    }

    /**
     * Marks the field as erroneous when it is empty.
     * @return true if an error was already found or this field is empty
     */
    public boolean validateRequiredField(TextView field, boolean errorFound){
        // A null field counts as invalid and simply gets no error mark. Example: text "" with
        // errorFound false returns true; text "x" with errorFound true clears the mark yet still
        // returns true.
        boolean isValid = field != null && field.getText()!= null && field.getText().length() >0;
        if(!isValid){
            if(field != null)
                field.setError(getResources().getString(R.string.error_mandatory_field));
        }else
            field.setError(null);
        return errorFound || !isValid;
    }



    /**
     * Same check as validateRequiredField, applied to the app's MfaTextView type.
     */
    public boolean validateRequiredMfaField(MfaTextView field, boolean errorFound){
        boolean isValid = field != null && field.getText()!= null && field.getText().length() >0;
        if(!isValid){
            if(field != null)
                field.setError(getResources().getString(R.string.error_mandatory_field));
        }else
            field.setError(null);
        return errorFound || !isValid;
    }


    /**
     * Checks that at least one trip day is selected.
     * @return true if an error was already found or no day is selected
     */
    protected boolean validateTripDays(TextView errorView, boolean errorFound){
        boolean isValid;

        RingCheckBox mon =((RingCheckBox)findViewById(R.id.new_trip_day_1));
        RingCheckBox tue =(RingCheckBox)findViewById(R.id.new_trip_day_2);
        RingCheckBox wed =(RingCheckBox)findViewById(R.id.new_trip_day_3);
        RingCheckBox thu =(RingCheckBox)findViewById(R.id.new_trip_day_4);
        RingCheckBox fri = (RingCheckBox)findViewById(R.id.new_trip_day_5);
        RingCheckBox sat = (RingCheckBox)findViewById(R.id.new_trip_day_6);
        RingCheckBox sun =(RingCheckBox)findViewById(R.id.new_trip_day_7);


        // A layout without all seven day boxes skips this check and passes errorFound through
        // unchanged.
        if(mon == null || tue == null || wed == null || thu == null || fri == null || sat == null || sun == null)
            return errorFound;
        else {
            isValid = mon.isChecked() || tue.isChecked() || wed.isChecked() || thu.isChecked() || fri.isChecked() || sat.isChecked() || sun.isChecked();
            if (!isValid) {
                errorView.setError(getResources().getString(R.string.error_mandatory_field));
            }else
                errorView.setError(null);

            TextView weekDaysLabel = (TextView) findViewById(R.id.week_days_plichtfeld);
            if (weekDaysLabel != null) {
                // The mandatory hint label is shown only while no day is selected.
                weekDaysLabel.setVisibility(!isValid ? View.VISIBLE : View.GONE);
            }
            // Sets the flag only when this is the first failure in the chain; nothing in this
            // class sets it back to false.
            if(!isValid && !errorFound)
                hasValidationError = true;
        }
        return errorFound || !isValid;
    }

    @Override
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Note: setContentView is called before super.onCreate(bundle).
     *
     * @param bundle
     */
    @Override
    protected void onCreate(Bundle bundle){
        setContentView(R.layout.activity_main_without_drawer);
        super.onCreate(bundle);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

}
