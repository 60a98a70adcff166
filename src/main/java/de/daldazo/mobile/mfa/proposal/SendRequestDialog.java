/*
 * Dialog in which the user writes a message to request a ride proposal. onCreate wires up the
 * cancel button, the send button and a watcher on the message field. SendClickListener hands the
 * typed text and this dialog to the dialog's taskRunner. evaluate turns the text into a
 * CarpoolMessage and sends it through UserService. deliver then reports success to the listener
 * given to setListener.
 */
package de.daldazo.mobile.mfa.proposal;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.callback.ResultHandler;
import de.daldazo.mobile.mfa.common.AppReference;
import de.daldazo.mobile.mfa.common.BaseDialog;
import de.daldazo.mobile.mfa.model.CarpoolMessage;
import de.daldazo.mobile.mfa.model.MessageType;
import de.daldazo.mobile.mfa.model.RideItem;
import de.daldazo.mobile.mfa.model.RideType;
import de.daldazo.mobile.mfa.service.ResultCallback;
import de.daldazo.mobile.mfa.service.UserService;

public class SendRequestDialog extends BaseDialog implements ResultCallback {
  private final RideItem proposal;
  /**
   * Trip search id of the sender, stored as the message's from-search id.
   */
  private final Long fromTripId;
  private ResultHandler listener;

  public SendRequestDialog(Context context, RideItem proposal, Long fromTripId) {
    super(context);
    this.proposal = proposal;
    this.fromTripId = fromTripId;
  }

  /**
   * A TRIP_SEARCH proposal gives a CREATE_CARPOOL message aimed at that search's trip id. Any
   * other proposal gives a JOIN_CARPOOL message aimed at the carpool's id. Input that is not a
   * String sends nothing but still returns true. Any exception while building or sending returns
   * false.
   */
  @Override
  public Boolean evaluate(Object input) {
    try {
      if(input instanceof String) {
        CarpoolMessage msg = new CarpoolMessage();
        msg.setText((String) input);
        msg.setFromTripSearchId(fromTripId);
        if(proposal.getType()==RideType.TRIP_SEARCH) {
          msg.setType(MessageType.CREATE_CARPOOL);
          msg.setTripSearchId(proposal.getTripLeg().getTripId());
        } else {
          msg.setType(MessageType.JOIN_CARPOOL);
          msg.setCarpoolId(proposal.getTrip().getId());
        }
        UserService.getInstance().sendMessage(msg);
      }
    }catch(Exception ex) {
      return false;
    }
    return true;
  }

  public void setListener(ResultHandler l) {
    listener = l;
  }

  @Override
  public void deliver(Boolean b, Object input) {
    // Only a sent request gives the listener "MESSAGE", which closes ProposalActivity, so
    // setListener must be called first.
    if(b) {
      listener.onResult("MESSAGE", null);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, which is why this call comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.send_request_dialog);

    // Clears the default window background, so only the layout's own background is drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    ((TextView)findViewById(R.id.cancel_button)).setOnClickListener(new CancelClickListener(this));
    TextView sendButton = (TextView)findViewById(R.id.add_car_button);
    sendButton.setOnClickListener(new SendClickListener(this));
    // The send button starts grey, like an empty message. It is not disabled here, but
    // SendClickListener ignores empty text.
    sendButton.setTextColor(AppReference.getAppContext().getResources().getColor(R.color.vwag_grey_70));
    EditText messageText = (EditText) findViewById(R.id.message_text);
    // Screens below 400 dpi get a two-line message field. Denser screens keep the line count set
    // in the layout.
    if(getContext().getResources().getDisplayMetrics().densityDpi < 400) {
      messageText.setLines(2);
    }
    messageText.addTextChangedListener(new MessageTextWatcher(this, sendButton));

  }
}
