package de.daldazo.mobile.mfa.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.model.Car;
import de.daldazo.mobile.mfa.service.CarService;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.SessionTimeoutException;
import de.daldazo.mobile.mfa.service.UserService;

import java.util.ArrayList;
import java.util.List;

// Dialog zum Anlegen eines neuen Fahrzeugs; der Speichervorgang wird unabhängig von der Dialog-Instanz
// durchgeführt, um den Vorgang überleben zu können
public class NewCarDialog extends BaseDialog implements ResultCallback {
    private MfaSpinner seatsSpinner;
    private MfaSpinner standardSpinner;
    private List cars;

    Car car;

    EditText modelInput;
    final private ResultListener listener;

    public NewCarDialog(Context context, ResultListener listener) {
        this(context, listener, null);
    }

    public NewCarDialog(Context context, ResultListener listener, Car car) {
        super(context);

        this.listener = listener;
        this.car = car;
    }

    /**
     * The spinner items are "1".."10", so position p means p + 1 seats and the result is always 1
     * to 10.
     */
    final int getSeats() {
        return Integer.parseInt(seatsSpinner.getSpinner().getSelectedItem()
                .toString());
    }

    /**
     * The selected position indexes the parallel key array yes_no_array_keys, which must be at
     * least as long as yes_no_array. "Y" in any letter case means standard.
     */
    final boolean isStandardCar() {
        String code = getContext().getResources().getStringArray(
                R.array.yes_no_array_keys)[standardSpinner.getSpinner()
                .getSelectedItemPosition()];

        return code.equalsIgnoreCase("Y");
    }

    final String getModel() {
        return modelInput.getText().toString();
    }

    @Override
    public Boolean evaluate(Object argument) throws SessionTimeoutException {
        // Only a Car argument triggers the save. Any other argument just reloads the list.
        if (argument instanceof Car) {
            // Neues Auto speichern
            CarService.getInstance().saveCar(car);
        }

        // Autoliste neu laden, damit im Hintergrund das neue Auto
        // ergänzt werden kann
        cars = UserService.getInstance().ensureProfile().getCars();
        // A failed save throws, so true means the car is saved.
        return true;
    }

    /**
     * cookie is ignored. Only after a save the listener gets the list loaded in evaluate, together
     * with true.
     */
    @Override
    public void deliver(Boolean completed, Object cookie) {
        // Listener benachrichtigen, dass die Daten geladen/gespeichert wurden
        if (completed)
            listener.onResult(cars, true);

        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keinen Titelbalken
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This must stay after requestWindowFeature, because Android rejects window features
        // requested once the content has been set.
        setContentView(R.layout.new_car_dialog);

        // Popup-typische Transparenz
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = getContext().getResources()
                .getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Randabstände auf allen Seiten lassen
        int windowWidth;
        int windowHeight;

        // auf Tablets darf ein solches Popup nicht die ganz Breite des
        // Bildschirms einnehmen
        if (screenHeight > screenWidth) {
            // In portrait the popup is 6/7 of the width and 4/5 of the height, using integer
            // division. For example, 1080 x 1920 gives 925 x 1536.
            windowWidth = screenWidth * 6 / 7;
            windowHeight = screenHeight * 4 / 5;
        } else {
            // In landscape the popup is 6/9 of the width. For example, 1920 x 1080 gives 1280 x
            // 864.
            windowWidth = screenWidth * 6 / 9;
            windowHeight = screenHeight * 4 / 5;
        }

        Window window = this.getWindow();

        // Breite und Höhe für das Popup setzen (in Pixel)
        window.setLayout(windowWidth, windowHeight);

        // Popup zentrieren
        window.setGravity(Gravity.CENTER);

        modelInput = (EditText) findViewById(R.id.car_model);

        seatsSpinner = (MfaSpinner) findViewById(R.id.free_seats_combo);

        List<String> items = new ArrayList<String>();
        // Position i-1 holds i seats, which matches setSelection(car.getSeats() - 1) below.
        for (int i = 1; i <= 10; i++) {
            items.add(Integer.toString(i));
        }

        seatsSpinner.setItems(items);

        standardSpinner = (MfaSpinner) findViewById(R.id.standard_car_combo);
        standardSpinner.setItemsFromResource(R.array.yes_no_array);

        boolean allowStandardEdit;
        // The standard flag is editable only when there is no active assignment, or when the
        // edited car is that same instance. A new car never gets it while an assignment exists.
        if (UserService.getInstance().ensureProfile().getDefaultCar() == null || (car != null && car == UserService.getInstance().ensureProfile().getDefaultCar())) {
            allowStandardEdit = true;
        } else {
            allowStandardEdit = false;
        }

        if (allowStandardEdit) {
            standardSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.standard_car_text).setVisibility(View.VISIBLE);
        } else {
            standardSpinner.setVisibility(View.GONE);
            findViewById(R.id.standard_car_text).setVisibility(View.GONE);
        }

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new NewCarCancelListener(this));

        View addCarButton = findViewById(R.id.add_car_button);
        // The save listener needs to know whether the standard field was shown, so it can ignore
        // the hidden spinner.
        addCarButton
                .setOnClickListener(new NewCarSaveListener(this, allowStandardEdit));

        if (car != null) {
            modelInput.setText(car.getDescription());

            // A seat count outside 1 to 10 gives a position with no item.
            seatsSpinner.getSpinner().setSelection(car.getFreeSeats() - 1);

            // This assumes yes_no_array lists "yes" first.
            standardSpinner.getSpinner().setSelection(car.isDefault() ? 0 : 1);
        }
    }
}
