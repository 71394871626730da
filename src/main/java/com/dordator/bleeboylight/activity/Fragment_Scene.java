/*
 * Shows the saved scenes in a single-choice grid. A tap applies the scene through checkAllLight
 * and shows its background image; a long press does the same and then opens the scene detail
 * screen with the scene's id. The adapter is fetched from State and re-attached on every resume,
 * and scenes are saved through State when the view is destroyed.
 */
package com.dordator.bleeboylight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.State;
import com.dordator.bleeboylight.adapter.SceneAdapter;
import com.dordator.bleeboylight.model.Scene;

public class Fragment_Scene extends Fragment {
    private final static String TAG = "Fragment_Scene";    
	//变量与控件声明
	private View fm_scene;
	private GridView gv_scene;
	private ImageView fm_bg;
	private SceneAdapter sceneAdapter;
	//状态存储
	private State state;
	public Fragment_Scene(){
		// The State singleton is taken in the constructor so onCreate can register with it.
		state=State.getState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        state.setActivity_Fragment_Scene(this);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//连通View与控件实例管理
		fm_scene = inflater.inflate(R.layout.fragment_scene, null);
		gv_scene=(GridView)fm_scene.findViewById(R.id.gridView_scene);
		fm_bg=(ImageView)fm_scene.findViewById(R.id.imageView_fragment_background);

		
		//设置监听
		setListener();

		return fm_scene;
	}

	private void setListener() {
		//scene click listener
		gv_scene.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gv_scene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the adapter from parent, which is the one attached in onResume.
				final SceneAdapter sceneAdapter=(SceneAdapter)parent.getAdapter();
				final Scene scene=sceneAdapter.getItem(position);
				scene.checkAllLight();
				fm_bg.setImageDrawable(scene.getBackGroundBitmap(getActivity().getApplicationContext()));
			}
		});
		//scene long click listener
		gv_scene.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {			
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {							
						SceneAdapter sceneAdapter=(SceneAdapter)parent.getAdapter();
						final Scene scene=sceneAdapter.getItem(position);
						scene.checkAllLight();	
						fm_bg.setImageDrawable(scene.getBackGroundBitmap(getActivity().getApplicationContext()));
						Intent it=new Intent(getActivity(), Activity_Scene_Info.class);
						// The scene id travels under Activity_Scene_Edit's SCENE_ID key even
						// though the detail activity is opened.
						it.putExtra(Activity_Scene_Edit.SCENE_ID, scene.getID());
				        startActivity(it);											
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
			}
		});
	}


    public void startSceneAdd() {
    	// Opens the scene editor in add mode with no scene id.
    	Intent it=new Intent(getActivity(), Activity_Scene_Edit.class);
    	it.putExtra(Activity_Scene_Edit.SCENE_ACTION, Activity_Scene_Edit.ACTION_ADD);
    	startActivity(it);
    }

	
	@Override
	public void onResume(){
		super.onResume();
		sceneAdapter=state.getSceneAdapter();
		gv_scene.setAdapter(sceneAdapter);
	}
	
    @Override  
    public void onPause() {
         super.onPause();
     }

     @Override  
     public void onDestroyView() { 
    	 Log.i(TAG, "Fragment  Destroy");
    	 // Scenes are saved each time the view is destroyed, before the superclass call.
    	 state.saveScene();
         super.onDestroyView();	 
       
     } 



}
