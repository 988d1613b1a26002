/*
 * Shows the phone's Bluetooth devices in two lists and lets the user pick a printer. Bonded
 * devices are loaded once in onCreate, and unbonded ones arrive through a broadcast receiver while
 * discovery runs. Tapping an unbonded entry starts bonding through reflection and moves it into
 * the bonded list. Tapping a bonded entry stores its address under "devices", binds
 * BlueToothConnService so it can auto-connect, sets MyApplication.isTestMode and closes the
 * screen. foundDevices and the unbonded list must stay index-aligned, because clicks look devices
 * up by list position.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class DeviceManagerActivity extends BaseActivity {
	
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter<String> bondedAdapter;
	private ArrayAdapter<String> unbondedAdapter;
	/**
	 * Holds the real devices behind the unbonded list, in the same order as its entries; the
	 * "未找到设备" placeholder has no device here, so its position is never below this list's size.
	 */
	private ArrayList<BluetoothDevice> foundDevices = null;
	private IntentFilter discoveryFilter;
	private BroadcastReceiver discoveryReceiver;
	private BlueToothConnService.LocalBinder serviceBinder;

	public static String deviceAddressKey = "device_address";

	ListViewForScrollView bondedDevicesList;
	ListViewForScrollView unbondedDevicesList;
	private TextView titleText;
	private LinearLayout titleBackLayout;
	private TextView rightText;
	ProgressBar searchProgressBar;
	private TextView searchText;
	PreferenceHelper prefs;
	private View dialogView;
	private Dialog sizeDialog;
	private RelativeLayout albumLayout;
	private RelativeLayout cameraLayout;
	private RelativeLayout cancelLayout;
	private TextView size80Text;
	private TextView size58Text;

	private void initViews() {
		bondedAdapter = new ArrayAdapter<String>(this, R.layout.item_device_name);
		unbondedAdapter = new ArrayAdapter<String>(this,R.layout.item_device_name);
		rightText = (TextView) findViewById(R.id.tv_right);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("选择打印尺寸");
		titleText = (TextView) findViewById(R.id.tv_title);
		titleBackLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleText.setText("设备管理");
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSizeDialog();
			}
		});
		searchProgressBar = (ProgressBar) findViewById(R.id.progressBarSearchStatus);
		bondedDevicesList = (ListViewForScrollView) findViewById(R.id.bondDevices);
		bondedDevicesList.setAdapter(bondedAdapter);
		bondedDevicesList.setOnItemClickListener(bondedItemClickListener);
		searchText = (TextView) findViewById(R.id.searchDevices);
		unbondedDevicesList = (ListViewForScrollView) findViewById(R.id.unbondDevices);
		unbondedDevicesList.setAdapter(unbondedAdapter);
		unbondedDevicesList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// placeholder entries have no device behind them
						if (position >= foundDevices.size()) {
							return;
						}
						// bound to new device, call the hidden function
						try {
							// Example: with two found devices, tapping position 1 bonds
							// foundDevices[1], then removes entry 1 from the adapter and that
							// device from foundDevices, so the remaining entry stays at index 0 in
							// both.
							BluetoothDevice btDev = foundDevices.get(position);
							// createBond is looked up by reflection; if the lookup or call throws,
							// the exception is only printed and neither list changes, because the
							// list updates come after invoke.
							Method m = BluetoothDevice.class
									.getMethod("createBond");
							m.invoke(btDev);
							bondedAdapter.add(btDev.getName() + "\n"
									+ btDev.getAddress());
							unbondedAdapter.remove(unbondedAdapter.getItem(position));
							// keep the device list aligned with the unbonded list
							foundDevices.remove(btDev);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				});
		searchText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDiscovery();
			}
		});
	}

	private AdapterView.OnItemClickListener bondedItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 停止查找设备
			bluetoothAdapter.cancelDiscovery();
			// Discovery is cancelled before the guard below, so even tapping the placeholder stops
			// the search.
			TextView t = (TextView) view;
			String nameAndAddress = t.getText().toString();
			// placeholder entries carry no address
			if (nameAndAddress.length() < 17) {
				return;
			}
			// The address is the last 17 characters, the length of a colon-separated MAC such as
			// 00:11:22:33:44:55, since entries are built as name + "\n" + address; the 5-character
			// placeholder fails the length check above.
			String address = nameAndAddress.substring(nameAndAddress.length() - 17);
			Intent i = new Intent(DeviceManagerActivity.this, BlueToothConnService.class);
			// Binding leads to serviceConnection.onServiceConnected, which asks the service to
			// auto-connect.
			bindService(i, serviceConnection, BIND_AUTO_CREATE);
			prefs.putString("devices", address);
			MyApplication.isTestMode=true;
			finish(); // 关闭当前activity
		}
	};

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes BlueToothConnService returns its LocalBinder from onBind.
			serviceBinder = (BlueToothConnService.LocalBinder) service;
			serviceBinder.autoConnect();
		}
	};

	// 读取已经bond的设备，并显示到上面的list里
	private void loadBondedDevices() {
		// Also initialises bluetoothAdapter for later reuse by startDiscovery; with no bonded
		// devices a single placeholder is shown, which the bonded click handler ignores through
		// its length check.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		if (devices.size() > 0) {
			for (BluetoothDevice device : devices) {
				bondedAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			bondedAdapter.add("未找到设备");
		}
	}

	/**
	 * Called from onCreate and from the search text, so each tap cancels any running search and
	 * starts a fresh one.
	 */
	private void startDiscovery() {
		if (bluetoothAdapter == null)
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			if (bluetoothAdapter.enable()) {
				// enabling....
				while (!bluetoothAdapter.isEnabled()) {
				}
			} else {
				// we can't enable bluetooth, just exit
				finish();
			}
		}
		// 如果当前有正在查找的话，先停下来
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		// 然后开始查找
		bluetoothAdapter.startDiscovery();
	}

	private void registerDiscoveryReceiver() {
		discoveryReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					if (device != null) {
						String address = device.getAddress();
						String name = device.getName();
						// A missing name, or one that only repeats the address, is shown as the
						// generic "蓝牙设备" label.
						if (name == null)
							name = "蓝牙设备";
						else {
							if (name.equals(address))
								name = "蓝牙设备";
						}
						// Bonded devices are skipped because loadBondedDevices lists them above;
						// each accepted device goes into foundDevices and the adapter together to
						// keep their indices matched.
						if (device.getBondState() != BluetoothDevice.BOND_BONDED){
							foundDevices.add(device);
							unbondedAdapter.add(name + "\n" + address);
						}
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					searchProgressBar.setIndeterminate(true);
					// Clearing only while foundDevices is empty removes a leftover placeholder
					// from an earlier search without dropping real entries that foundDevices still
					// indexes.
					if (foundDevices.isEmpty())
						unbondedAdapter.clear();
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					searchProgressBar.setIndeterminate(false);
					// The placeholder lands at position 0 while foundDevices is empty, so the
					// unbonded click guard returns for it.
					if (unbondedAdapter.getCount() == 0)
						unbondedAdapter.add("未找到设备");
				}
			}
		};
		// Registration happens in onCreate before startDiscovery, so the first started event
		// reaches the receiver.
		discoveryFilter = new IntentFilter();
		discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// register我们定义的这个broadcast receiver
		registerReceiver(discoveryReceiver, discoveryFilter);
	}

	private void unregisterDiscoveryReceiver() {
		if (discoveryReceiver != null)
			unregisterReceiver(discoveryReceiver);
	}

	private void showSizeDialog() {
		// The dialog is created once and reused, while its row views are looked up and their
		// listeners set again on each show.
		if (dialogView == null) {
			// 提取自定义view,并与dialog绑定
			dialogView = getLayoutInflater().inflate(R.layout.dialog_update_img, null, true);
			sizeDialog = new Dialog(DeviceManagerActivity.this, R.style.defined_dialog);
			sizeDialog.setContentView(dialogView);
		}
		albumLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_album);
		cameraLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_camera);
		cancelLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_cancel);
		size80Text = (TextView) dialogView.findViewById(R.id.tv_one);
		size58Text = (TextView) dialogView.findViewById(R.id.tv_two);
		size80Text.setText("80mm");
		size58Text.setText("58mm");
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sizeDialog.dismiss();
			}
		});
		// The album row picks 80mm and stores size 0; the camera row below picks 58mm and stores
		// size 1.
		albumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sizeDialog.dismiss();
				prefs.putInt("size",0);
				Toast.makeText(DeviceManagerActivity.this, "您选择了80尺寸", Toast.LENGTH_SHORT).show();
			}
		});
		cameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sizeDialog.dismiss();
				prefs.putInt("size",1);
				Toast.makeText(DeviceManagerActivity.this, "您选择了58尺寸", Toast.LENGTH_SHORT).show();
			}
		});
		Window window = sizeDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sizeDialog.show();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_manager);
		// Nothing in this class sets any other result, so the caller always sees a cancelled
		// result.
		setResult(RESULT_CANCELED);
		prefs = new PreferenceHelper(this, "initUserData");
		// prefs and foundDevices must exist before initViews and the receiver, whose click and
		// broadcast handlers use them.
		foundDevices = new ArrayList<BluetoothDevice>();
		initViews();
		loadBondedDevices();
		registerDiscoveryReceiver();
		startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the receiver registered in onCreate so discovery broadcasts stop reaching this
		// activity.
		unregisterDiscoveryReceiver();
	}
}
