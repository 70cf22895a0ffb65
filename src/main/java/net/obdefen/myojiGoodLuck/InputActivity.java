/*
 * On the diagnose button, reads the typed surname, the chosen sex and the picked date and packs
 * them into an intent for ResultActivity. Nothing is checked here, so an empty surname is passed
 * on as typed.
 */
package net.obdefen.myojiGoodLuck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.Calendar;
import java.util.GregorianCalendar;

/*名字・性別・日付の入力画面*/
public class InputActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input);

        Button diagnoseButton = findViewById(R.id.diagnoseButton);
        diagnoseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText ownMyojiEditText = findViewById(R.id.ownMyojiEditText);
                RadioGroup sexRadioGroup = findViewById(R.id.sexRadioGroup);
                // When no radio button is checked, getCheckedRadioButtonId returns -1, so the sex
                // below falls back to 0 just as for the male button.
                DatePicker datePicker = findViewById(R.id.datePicker);

                //性別 0:男性 1:女性
                int ownSex = sexRadioGroup.getCheckedRadioButtonId() == R.id.femaleRadioButton ? 1 : 0;
                // DatePicker months start at 0 like GregorianCalendar's, so the month passes
                // straight through. The hour, minute and second stay 0, giving midnight in the
                // device's time zone.
                Calendar date = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                // ownMyoji, ownSex and date are the keys the result screen reads; the Calendar
                // travels as a Serializable extra.
                Intent intent = new Intent(InputActivity.this, ResultActivity.class);
                intent.putExtra("ownMyoji", ownMyojiEditText.getText().toString());
                intent.putExtra("ownSex", ownSex);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
    }
}
