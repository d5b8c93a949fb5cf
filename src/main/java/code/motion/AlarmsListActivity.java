/*
 * Shows the tone names from the tonos string array as a single-choice list with the row at
 * MainActivity.actualTone checked. A tap passes the row's index to MainActivity.generateTone,
 * stores it in actualTone and then calls guardarTone.
 */
package code.motion;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The alarm tones that MainActivity.generateTone knows; the one picked plays and is kept.
 */
public class AlarmsListActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarms);
		ListView lista = (ListView) findViewById(R.id.listView1);
		lista.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.tonos)));
		lista.setItemChecked(MainActivity.actualTone, true);
		lista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.generateTone(position);
				// guardarTone takes no argument, so actualTone is set to the new index before it
				// is called.
				MainActivity.actualTone = position;
				MainActivity.guardarTone();
			}
		});
	}
}
