/*
 * Shows the photos found in the MDimgs folder on external storage in a grid, with a checkbox that
 * switches photo saving on or off. The checkbox reads and writes the boolean "S" in the private
 * preferences file "prf", which defaults to true, and it commits each change at once. The grid's
 * adapter decodes each file's whole bitmap when its cell is drawn, and it reuses the ImageView the
 * grid hands back.
 */
package code.motion;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

/**
 * The photos that MainActivity saved in MDimgs, and whether it saves them (pref "S").
 */
public class ImagenesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagenes);
		final SharedPreferences settings = getSharedPreferences("prf", MODE_PRIVATE);
		CheckBox guardar = (CheckBox) findViewById(R.id.checkBox2);
		guardar.setChecked(settings.getBoolean("S", true));
		guardar.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.edit().putBoolean("S", isChecked).commit();
			}
		});
		// listFiles returns null when the folder is missing or can't be listed, so the adapter
		// then gets an empty array and the grid stays empty.
		File[] fotos = new File(Environment.getExternalStorageDirectory() + "/MDimgs").listFiles();
		((GridView) findViewById(R.id.gridView1)).setAdapter(new ArrayAdapter<File>(this, 0,
				fotos == null ? new File[0] : fotos) {
			// Resource 0 given to the adapter is never inflated, because this override builds
			// every cell itself.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView foto = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				foto.setAdjustViewBounds(true);
				foto.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
				return foto;
			}
		});
	}
}
