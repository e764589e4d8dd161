package it.performer.smartnetcard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Date picker dialog starting on today; the chosen date reaches onDateSet of the subclass. The
 * subclasses are anonymous, which no FragmentManager adds (targetSdk 26 and later), so a plain Host
 * fragment shows the dialog for them.
 */
public abstract class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public void show(FragmentManager manager, String tag) {
        Host host = new Host();
        host.listener = this;
        host.show(manager, tag);
    }

    public static class Host extends DialogFragment {
        private DatePickerDialog.OnDateSetListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            return new DatePickerDialog(getActivity(), listener, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
