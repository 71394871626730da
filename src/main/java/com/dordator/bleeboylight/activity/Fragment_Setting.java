/*
 * Builds the settings tab: it inflates the layout, makes the how-to entry open Activity_HowTO, and
 * shows the app's version in a text view. getVersion reads versionName through PackageManager and
 * puts the edition string in front of it. If that lookup throws, it falls back to a fixed string
 * resource instead.
 */
package com.dordator.bleeboylight.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordator.bleeboylight.R;

	public class Fragment_Setting extends Fragment
	{
		private String TAG = Fragment_Setting.class.getSimpleName();

		private String setVersion = null;
		private Context context;

		private TextView tv_eboy_blelight_version = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View setV = inflater.inflate(R.layout.fragment_setting, null);

			// Must be set before getVersion runs below. If context were still null, the
			// NullPointerException would be caught there and the fallback text shown instead of
			// the version.
			context = getActivity();

			tv_eboy_blelight_version = (TextView) setV.findViewById(R.id.textView_version);// 版本

			setV.findViewById(R.id.editText_howTo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent launch = new Intent(getActivity(), Activity_HowTO.class);
					startActivity(launch);
				}
			});
			
			setVersion = getVersion();
			tv_eboy_blelight_version.setText(setVersion);

			return setV;
		}

		/**
		 * Any exception, such as NameNotFoundException or a null context, yields the
		 * updated_ersion string, so the result is never null.
		 */
		public String getVersion() {
			String s = null;
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				String version = info.versionName;
				s = getResources().getString(R.string.edition) + version;
			} catch (Exception e) {
				e.printStackTrace();
				s = getResources().getString(R.string.updated_ersion);
			}
			return s;
		}
	}
