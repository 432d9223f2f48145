/*
 * Reads the camera list passed as JSON text into two parallel lists: names for the grid and links
 * for playback, kept at the same index. A tap uses the cell's position to take the entry at that
 * index from both lists and opens CameraVideoActivity with them.
 */
package br.com.tallevel.somaseg.GridCameras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import br.com.tallevel.somaseg.CameraVideoActivity;
import br.com.tallevel.somaseg.DrawerActivity;
import br.com.tallevel.somaseg.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the cameras handed over as JSON text in the extra "cameras"; a tap opens the video.
 */
public class GridCamerasActivity extends DrawerActivity {

    /**
     * Kept in the same order as linksCameras, so position i in the grid is entry i in both lists.
     */
    private final ArrayList<String> nomesCameras = new ArrayList<>();
    private final ArrayList<String> linksCameras = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            JSONArray cameras = new JSONArray(getIntent().getStringExtra("cameras"));
            // When sizeCameras is given, it decides how many entries are read; without it the
            // whole array is used. A value above the array length makes getJSONObject throw, which
            // ends the loop with the cameras read so far.
            int sizeCameras = getIntent().getIntExtra("sizeCameras", cameras.length());
            for (int i = 0; i < sizeCameras; i++) {
                JSONObject camera = cameras.getJSONObject(i);
                nomesCameras.add(camera.getString("nome"));
                linksCameras.add(camera.getString("link"));
            }
        } catch (Exception e) {
            // Any parse error shows this toast. The grid still opens with the entries added before
            // the error, which may be none.
            ShowToastMessage("Erro ao carregar as cameras");
            System.out.println(e.getMessage());
        }

        GridView gridCameras = findViewById(R.id.grid_cameras);
        gridCameras.setAdapter(new ArrayAdapter<>(this, R.layout.camera_list_item, nomesCameras));
        gridCameras.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), CameraVideoActivity.class);
                intent.putExtra("urlCamera", linksCameras.get(position));
                intent.putExtra("nomeCamera", nomesCameras.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_grid_cameras;
    }
}
