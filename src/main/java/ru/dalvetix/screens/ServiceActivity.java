/*
 * Hosts one of four service fragments, chosen in onCreate from the intent extras and recorded in
 * currentScreen. Extras are checked in this order: event_service_list, service_id, event_service,
 * service_names; a missing extras bundle goes straight to the choose-from-base screen. That screen
 * needs a master in GlobalData and switches to create-service when the master has no kinds. Each
 * fragment gets this activity as its click listener, and navigateBack uses currentScreen to decide
 * between finishing and returning to the choose-from-base list.
 */
package ru.dalvetix.screens;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.leeloostore.R;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.salon.ui.BaseActivity;
import app.client.ui.ServiceChooseFragment;
import app.client.ui.ServiceChooseFromBaseFragment;
import app.client.ui.ServiceCreateFragment;
import app.client.ui.ServiceEditFragment;

import ru.dalvetix.model.EventService;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.MasterKind;

/**
 * Пустой контейнер для интеграции фагментов слушания услуг с меню компаний и мастера
 */
public class ServiceActivity extends BaseActivity implements View.OnClickListener{

    /**
	 * Enum with possible screens
	 */
    public enum Screen {
        FRAGMENT_CHOOSE_FROM_BASE, FRAGMENT_CREATE_SERVICE, FRAGMENT_EDIT_SERVICE, FRAGMENT_CHOOSE_SERVICE
    }

	public FragmentManager fragmentManager; // менеджер фрагментов

	/**
	 * Stays null until a fragment is shown; extras that match none of the keys in onCreate leave
	 * it null, and navigateBack then returns false.
	 */
	public Screen currentScreen; // текущий экран

	// имена полей интерфейса по умолчанию

	public ArrayList<CharSequence> serviceNames = null;

	// прочее

	public ServiceChooseFromBaseFragment chooseFromBaseFragment=null;
    public ServiceCreateFragment createServiceFragment=null;
    public ServiceEditFragment editServiceFragment=null;
    public ServiceChooseFragment chooseServiceFragment=null;

    /*
     * Стандартный предок
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_service);

        getActionBar();

        // определение передаваемых данных
        fragmentManager =getSupportFragmentManager();

		// Extras present but holding none of the checked keys add no fragment at all.
		Bundle extras=getIntent().getExtras();

        if (extras != null){
            // при наличии списков задаем список для заполнения

            if (extras.containsKey("event_service_list")){

                // The contact list is optional and only forwarded to the fragment when present.
                ArrayList contactServiceList=null;
                if (extras.containsKey("contact_service_list")){
                    contactServiceList=(ArrayList)
                            extras.getSerializable("contact_service_list");
                }
                // список услуг меню мастера
                ArrayList eventServiceList = (ArrayList) extras.getSerializable
                        ("event_service_list");

                chooseServiceFragment = new ServiceChooseFragment();
                chooseServiceFragment.clickListener = this;

                Bundle args = new Bundle();
                args.putSerializable("event_service_list", eventServiceList);
                if (contactServiceList != null){
                    args.putSerializable("contact_service_list", contactServiceList);
                }
                chooseServiceFragment.setArguments(args);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.activity_add_service_container, chooseServiceFragment, null);
                transaction.commit();

                currentScreen = Screen.FRAGMENT_CHOOSE_SERVICE;

                Analytics.instance.trackEvent("ServiceChooseFragment.start");

            } else
            if (extras.containsKey("service_id")){
                // An existing service is edited by id here; the next branch edits a passed
                // EventService object instead.
                int serviceId=extras.getInt("service_id");

                editServiceFragment = new ServiceEditFragment();
                editServiceFragment.clickListener = this;

                Bundle args = new Bundle();
                args.putInt("service_id", serviceId);
                editServiceFragment.setArguments(args);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.activity_add_service_container, editServiceFragment, null);
                transaction.commit();

                currentScreen = Screen.FRAGMENT_EDIT_SERVICE;

                Analytics.instance.trackEvent("ServiceEditFragment.start");

            } else if (extras.containsKey("event_service")){
                EventService eventService = (EventService)extras.getSerializable("event_service");

                editServiceFragment = new ServiceEditFragment();
                editServiceFragment.clickListener = this;

                Bundle args = new Bundle();
                args.putSerializable("event_service", eventService);
                editServiceFragment.setArguments(args);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.activity_add_service_container, editServiceFragment, null);
                transaction.commit();

                currentScreen = Screen.FRAGMENT_EDIT_SERVICE;

                Analytics.instance.trackEvent("ServiceEditFragment.start");

            } else if (extras.containsKey("service_names")){
                // Kept in a field so navigateBack can rebuild the choose-from-base screen with the
                // same names.
                serviceNames = (ArrayList<CharSequence>) extras.getCharSequenceArrayList
                        ("service_names");
                showChooseFromBase(serviceNames);
            }
        } else {
            // serviceNames is still null here, so the fragment is created without arguments.
            showChooseFromBase(serviceNames);
        }


	}

	/*
	 * Экран выбора класса из списка всех классов
	 */
	public final void showChooseFromBase(ArrayList<CharSequence> serviceNames){

	    // Without a master there is nothing to choose from, so the activity closes; return stops
	    // the fragment code below from running.
	    if (GlobalData.getInstance().getMaster() == null){
	        finish();
            return;
        }

        List<MasterKind> kinds = GlobalData.getInstance().getMaster().getMasterKinds();

        if (kinds == null || kinds.isEmpty()){ // если нет услуг, то явно создаем услугу
            // An empty name and kind id 0 open the create form unprefilled.
            showCreateService("", 0);
        } else {
            chooseFromBaseFragment = new ServiceChooseFromBaseFragment();
            chooseFromBaseFragment.clickListener = this;
            if (serviceNames != null) {
                Bundle args = new Bundle();
                args.putCharSequenceArrayList("service_names", serviceNames);
                chooseFromBaseFragment.setArguments(args);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // add places the fragment in the container without removing fragments already there,
            // so returning from create-service stacks a new one on top.
            transaction.add(R.id.activity_add_service_container, chooseFromBaseFragment, null);
            transaction.commit();

            currentScreen = Screen.FRAGMENT_CHOOSE_FROM_BASE;
            setActionBarTitle(getResources().getString(R.string.choose_service_from_base_title));
        }
	}

	/*
	 * Действие - скрыть виртуальную клавиатуру
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view there is no window token to use, so nothing is hidden.
		if (view == null)
			return;
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/*
	 * Перехватываем нажатие кнопки возврата
	 */
	@Override
	public void onBackPressed() {
		// The system back action runs only when navigateBack handled nothing, that is when
		// currentScreen is null.
		if (navigateBack()) return;
		super.onBackPressed();
	}

	/*
	 * Листенер нажатия кнопки
	 */
	/*
	 * Слушание нажатий на кнопки приложения
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The manual-add button lives in a fragment; it reaches this handler because each
		// fragment's clickListener is set to this activity.
		case R.id.choose_service_form_base_add_manualy:
            showCreateService("", 0);


			break;

		default:
			break;
		}
	}

	/*
	 * Создание меню из XML-ресурса, добавить элементы меню, если они есть
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
 	 * Обработчик выбора кнопок в меню
 	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                hideKeyboard();

                // The result is ignored here, so when nothing is handled the home press only hides
                // the keyboard.
                navigateBack();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        // The Adjust SDK is told of pause and resume in step with the activity lifecycle.
        Adjust.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public final boolean navigateBack() {
        boolean isNavigated = false;

		// A null screen means no fragment was shown, so back handling is left to the caller.
		if (currentScreen == null) return isNavigated;
		switch (currentScreen) {
		case FRAGMENT_CHOOSE_FROM_BASE:
            finish();
            isNavigated = true;
            break;
		case FRAGMENT_CREATE_SERVICE:

            // The master is read without a null check here; showChooseFromBase finishes the
            // activity when the master is missing.
            List<MasterKind> kinds = GlobalData.getInstance().getMaster().getMasterKinds();

            if (kinds == null || kinds.isEmpty()){
                finish();
            }
            // With kinds present this returns to the choose-from-base list with the stored service
            // names.
            showChooseFromBase(serviceNames);
            isNavigated = true;
            break;
		case FRAGMENT_EDIT_SERVICE:
            finish();
            isNavigated = true;
            break;
		case FRAGMENT_CHOOSE_SERVICE:
            finish();
            isNavigated = true;
            break;
		default:
			break;
		}
        return isNavigated;
	}

    public void showCreateService(String serviceName, int kindID){
        Bundle bundle = new Bundle();
        // The name and kind id go under keys suffixed with ServiceCreateFragment, the keys this
        // fragment's arguments are passed under.
        bundle.putString("ARG_NAME.ServiceCreateFragment", serviceName);
        bundle.putInt("ARG_GROUP_ID.ServiceCreateFragment", kindID);

        createServiceFragment = new ServiceCreateFragment();
        createServiceFragment.setArguments(bundle);
        createServiceFragment.clickListener = this;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_add_service_container, createServiceFragment, null);
        // commitAllowingStateLoss does not throw if the state was already saved, which can happen
        // when this runs from a click or back press, but the change can be lost on restore.
        transaction.commitAllowingStateLoss();
        currentScreen = Screen.FRAGMENT_CREATE_SERVICE;
        // The title is switched along with currentScreen so the action bar matches the create
        // form.
        setActionBarTitle(getResources().getString(R.string.create_service_title));
    }

}
