/*
 * Shows one client's profile: a header with avatar, name, contact details, loyalty progress and
 * action buttons, above a list of that client's sessions. getContact resolves the contact lazily
 * from the "contact_id" argument into a ContactsHolder, first from onCreate, and every other
 * method reads the contact through it. onCreateView binds the header views and calls
 * updateContactActions and then updateViews. onResume asks the server for a fresh copy through
 * ContactRefreshCallback and then calls reloadSessions. Edits made in other screens come back
 * through onActivityResult, with request code 1 for the whole contact and 2 for the note.
 */
package app.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.applidium.headerlistview.HeaderListView;
import com.leeloostore.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.ui.adapter.SessionListAdapter;
import app.api.callbacks.ContactListCallback;
import app.api.callbacks.RequestManager;
import app.connection.ConnectionManager;
import app.connection.OnlineAwareFragment;
import app.api.callbacks.ImagePicker;
import app.salon.ui.BaseActivity;
import app.api.ApiProvider;
import app.storage.SalonUtils;
import app.util.AppUtils;
import app.util.ImageLoadScaleListener;
import app.util.ImageUtils;

import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.GlobalData;
import ru.dalvetix.model.LoyaltyProgram;
import ru.dalvetix.model.Master;
import ru.dalvetix.screens.ContactActivity;
import ru.dalvetix.screens.EditReviewCustomerActivity;
import ru.dalvetix.screens.SessionActivity;
import ru.dalvetix.screens.chat.ChatActivity;
import ru.dalvetix.screens.customergroups.ContactToGroupsActivity;
import ru.dalvetix.sync.offline.sync.contacts.ContactsHolder;
import ru.dalvetix.view.CountryPhoneView;
import ru.dalvetix.view.ToggleSelectionView;
import ru.dalvetix.view.TransparentButton;

public class ClientViewFragment extends OnlineAwareFragment implements
    View.OnClickListener, SessionListAdapter.EventClickListener {

  @Override public String getScreenName() {
    return "CustomerViewFragment";
  }

  public HeaderListView sessionsList;

  /**
   * reloadSessions replaces this adapter, and the type switch reads this field when an item is
   * selected, so the switch always acts on the current adapter.
   */
  public SessionListAdapter sessionAdapter;
  public ToggleSelectionView sessionTypeSwitch;
  public View sendSmsView;
  public ImageView avatarView;
  public ImageView backgroundView;
  public LinearLayout clientBackLayout;
  public TransparentButton newSessionButton;
  public TransparentButton invitationButton;
  public TextView nameView;
  public CountryPhoneView phoneView;
  public TextView noteView;
  public TextView emailView;
  public TextView birthdayView;
  public View groupsView;
  public TextView discountView;
  public View ratingView;
  /**
   * Assigned only when onCreateOptionsMenu inflates the edit menu, and null before that.
   */
  public MenuItem editMenuItem;
  public View openChatView;
  /**
   * updateViews sets this frame to the send-invitation header height for contacts that are not
   * real.
   */
  public FrameLayout headerFrame;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_client_view, container, false);
    sessionsList = (HeaderListView) rootView.findViewById(R.id.client_sessions_view);

    // Inflated without a parent because the ListView becomes its parent through addHeaderView
    // below.
    LinearLayout header = (LinearLayout) inflater.inflate(R.layout.list_header_view_client, null);

    headerFrame = (FrameLayout) header.findViewById(R.id.client_view_frame);


    // A divider height of 0.5 dp, converted to pixels by AppUtils.dpToPx and truncated to a whole
    // pixel count.
    sessionsList.getListView().setDividerHeight(
        (int) AppUtils.dpToPx(0.5f, getActivity()));
    // The client header scrolls as the first row of the inner ListView.
    sessionsList.getListView().addHeaderView(header);

    // Starts as an adapter built from the activity alone, until reloadSessions supplies the local
    // events; item clicks are routed to onEventClick.
    sessionAdapter = new SessionListAdapter(getActivity());
    sessionAdapter.listener = this;
    sessionsList.setAdapter(sessionAdapter);

    sessionTypeSwitch =
        (ToggleSelectionView) header.findViewById(R.id.client_view_sessions_type_switch);
    sessionTypeSwitch.setListener(new ToggleSelectionView.OnItemSelectedListener() {
      @Override public void onItemSelected(ToggleSelectionView view, int position) {
        // Position 0 shows all sessions and any other position shows only active ones; the local
        // copy guards against a null adapter at selection time.
        SessionListAdapter adapter = sessionAdapter;
        if (adapter != null) {
          if (position == 0) {
            adapter.showAll();
          } else {
            adapter.showActive();
          }
        }
      }
    });
    sendSmsView = header.findViewById(R.id.client_send_sms);
    openChatView = header.findViewById(R.id.client_open_chat);
    avatarView = (ImageView) header.findViewById(R.id.client_view_avatar);
    // The background image and its overlay layout are looked up in the root layout rather than in
    // the list header.
    backgroundView = (ImageView) rootView.findViewById(R.id.client_view_back);
    clientBackLayout = (LinearLayout) rootView.findViewById(R.id.client_view_client_back);
    nameView = (TextView) header.findViewById(R.id.client_view_name);
    phoneView = (CountryPhoneView) header.findViewById(R.id.client_view_phone);
    noteView = (TextView) header.findViewById(R.id.client_view_note);
    // This can run before the buttons below are bound because it only touches noteView, phoneView,
    // sendSmsView and openChatView, which are already assigned.
    updateContactActions();
    newSessionButton = (TransparentButton) header.findViewById(R.id.view_client_new_session);
    newSessionButton.setOnClickListener(this);
    invitationButton = (TransparentButton) header.findViewById(R.id.view_client_invitation_sms);
    invitationButton.setOnClickListener(this);

    emailView = (TextView) header.findViewById(R.id.client_view_email);
    birthdayView = (TextView) header.findViewById(R.id.client_view_birthday);
    ratingView = header.findViewById(R.id.client_view_rating);
    ratingView.setOnClickListener(this);
    groupsView = header.findViewById(R.id.client_groups);
    groupsView.setOnClickListener(this);
    sendSmsView.setOnClickListener(this);
    openChatView.setOnClickListener(this);

    discountView = (TextView) header.findViewById(R.id.client_view_discount);

    // Called last because it writes to the header views bound above; it returns early if the
    // contact or the master is missing.
    updateViews();

    return rootView;
  }

  /**
   * Fills the header from the current contact and runs again whenever the holder reports a change,
   * so most branches set visibility both ways; the invitation button and the taller header are
   * only ever switched on, for contacts that are not real.
   */
  public final void updateViews() {
    final Master master = GlobalData.getInstance().getMaster();
    if (getContact() == null || master == null || avatarView == null
        || nameView == null || phoneView == null || noteView == null) {
      return;
    }

    // Clears the previous background first, so an old image does not stay when the new avatar load
    // fails or has no URL.
    backgroundView.setImageDrawable(null);
    clientBackLayout.setBackgroundResource(R.color.transparent);

    // Avatars are cached on disk but not in memory; an empty URL or a failed load shows the
    // profile placeholder icon.
    DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
    optionsBuilder.cacheOnDisk(true);
    optionsBuilder.cacheInMemory(false);
    optionsBuilder.showImageForEmptyUri(R.drawable.ic_profile_placeholder_icon);
    optionsBuilder.showImageOnFail(R.drawable.ic_profile_placeholder_icon);
    ImageLoader.getInstance().displayImage(getContact().getAvatarUrl(), avatarView, optionsBuilder.build(), new ImageLoadScaleListener() {
      @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        // A loaded bitmap is shown as a circular avatar and, unchanged, as the background; the
        // overlay colour needs getResources, so it is applied only while the fragment is still
        // added.
        if (loadedImage != null) {
          avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
          ((ImageView) view).setImageDrawable(ImageUtils.circleDrawable(loadedImage));
          backgroundView.setImageBitmap(loadedImage);
          if (isAdded() && !isDetached()) {
            clientBackLayout.setBackgroundColor(
                    getResources().getColor(R.color.client_background_blure));
          }
        } else {
          // Without a bitmap, the placeholder is drawn at its own size because CENTER does not
          // scale.
          avatarView.setScaleType(ImageView.ScaleType.CENTER);
        }
      }

      @Override public void onLoadingFailed(String imageUri, View view,
          FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
        avatarView.setScaleType(ImageView.ScaleType.CENTER);
      }
    });

    SpannableStringBuilder ssb = new SpannableStringBuilder();
    // With a legal name the header shows two labelled lines, otherwise just the contact name.
    if (TextUtils.isEmpty(getContact().legal_name)) {
      ssb.append(getContact().getName());
    } else {
      ssb
          .append(getString(R.string.create_client_name))
          .append(": ")
          .append(getContact().getName())
          .append("\n");
      ssb
          .append(getString(R.string.create_client_public_name))
          .append(": ")
          .append(getContact().legal_name);
    }
    // A blocked contact gets a lower-cased label on a new line. setSpan runs after both appends,
    // so ssb.length() already includes the label, and the colour covers the last text.length()
    // characters.
    if (getContact().isBlocked()) {
      String text = getString(R.string.call_panel_blocked);
      ssb
          .append('\n')
          .append(text.toLowerCase())
          .setSpan(new ForegroundColorSpan(0xFFFFA0A0),
              ssb.length() - text.length(),
              ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    nameView.setText(ssb);

    phoneView.setPhone(getContact().phone, getContact().country_code);

    noteView.setText(getContact().note);

    if (!TextUtils.isEmpty(getContact().email)) {
      emailView.setVisibility(View.VISIBLE);
      emailView.setText(getContact().email);
    } else {
      emailView.setVisibility(View.GONE);
    }

    if (getContact().birthday != null) {
      birthdayView.setVisibility(View.VISIBLE);
      birthdayView.setText(AppUtils.formatDate(getContact().birthday));
    } else {
      birthdayView.setVisibility(View.GONE);
    }

    // The header height comes in pixels from getDimension, is divided by density into dp and is
    // then passed to AppUtils.dpToPx; for example, 240 px at density 2.0 becomes 120 dp before
    // conversion.
    if (!getContact().isReal()) {
      invitationButton.setVisibility(View.VISIBLE);

      float density = getResources().getDisplayMetrics().density;

      float dimension = getResources().getDimension(
              R.dimen.client_view_header_height_send_invitation) / density;
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              (int) (AppUtils.dpToPx(dimension, getActivity())));
      headerFrame.setLayoutParams(params);
    }

    // New sessions and group membership are offered only for editable contacts.
    newSessionButton.setVisibility(getContact().isEditable() ? View.VISIBLE : View.GONE);
    groupsView.setVisibility(getContact().isEditable() ? View.VISIBLE : View.GONE);

    // The discount line needs the master's loyalty program to be enabled, the contact not to be
    // excluded and at least one counted event.
    if (master.loyalty_program_enabled
        && !getContact().is_excluded_from_loyalty_program
        && getContact().getLoyaltyEventsCount() > 0) {
      discountView.setVisibility(View.VISIBLE);
      final LoyaltyProgram lp = getContact().loyalty_program;

      // A missing loyalty program is handled like zero required events.
      final int eventsRequired = lp != null
              ? lp.events_required
              : 0;
      // With a target, the plural form is chosen by eventsRequired and the string gets the count
      // and the target, for example 3 and 5; with no target, the next-session discount text shows
      // only the count.
      if (eventsRequired != 0) {
        discountView.setText(
            getResources().getQuantityString(R.plurals.view_client_sessions_to_discount,
                eventsRequired, getContact().getLoyaltyEventsCount(),
                  eventsRequired));
      } else {
        discountView.setText(
            getString(R.string.view_client_sessions_next_session_discount,
                getContact().getLoyaltyEventsCount()));
      }
    } else {
      discountView.setVisibility(View.GONE);
    }
  }

  /**
   * Does nothing until a contact is available; the note becomes clickable only for editable
   * contacts.
   */
  public final void updateContactActions() {
    if (getContact() != null) {
      if (getContact().isEditable()) {
        noteView.setOnClickListener(this);
      }

      // Looks up a second contact by this contact's profile_id, and the phone is hidden only when
      // both this contact and that one are submissive.
      Contact selfContact = SalonUtils.getContactByProfile(getContact().profile_id);

      phoneView.setVisibility(getContact().isSubmissive() && selfContact != null && selfContact.isSubmissive()
              ? View.GONE : View.VISIBLE);

      // SMS is offered whenever a phone string is present; chat needs a real contact that is not
      // submissive, with chat enabled in GlobalData.
      sendSmsView.setVisibility(
              !TextUtils.isEmpty(getContact().phone)
                      ? View.VISIBLE
                      : View.GONE);

      openChatView.setVisibility(
              !getContact().isSubmissive()
                            && getContact().isReal()
                            && GlobalData.getInstance().isChatEnabled(getContext())
                      ? View.VISIBLE
                      : View.GONE);
    }
  }

  /**
   * Refreshes the list only for editable contacts while the fragment is attached. When isOffline()
   * is true it requests the events from the API through managerLoadList; otherwise it reads them
   * from the local Event table.
   */
  public final void reloadSessions() {
    if (getContact() != null && getContact().isEditable()
            && getActivity() != null) {
      if (isOffline()) {
        Contact selfContact = SalonUtils.getContactByProfile(getContact().profile_id);
        // The looked-up contact needs a positive id, otherwise no request is made.
        if (selfContact != null && selfContact.id > 0) {
          RequestManager manager = RequestManager.getInstance();
          managerLoadList(selfContact, manager);
        }
      } else {
        // The window starts on the first day of the current month one year back and ends one year
        // and three months after that start. For current month M this runs from the first of M
        // last year to the first of the month three after M this year, a fifteen-month span, with
        // both ends passed through AppUtils.startOfDay.
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(Calendar.DAY_OF_MONTH, 1);
        fromCalendar.add(Calendar.YEAR, -1);

        Calendar toCalendar = (Calendar) fromCalendar.clone();
        toCalendar.add(Calendar.MONTH, 3);
        toCalendar.add(Calendar.YEAR, 1);

        Contact customer = getContact();
        Calendar from = AppUtils.startOfDay(fromCalendar);
        Calendar to = AppUtils.startOfDay(toCalendar);
        // Matches events whose CustomerId equals the contact's profile_id, whose Date lies within
        // the inclusive bounds and whose state is one of the six listed, newest first.
        List<Event> list = new Select().from(Event.class)
            .where("(CustomerId = ?)", customer.profile_id)
            .and("(Date >= ? AND Date <= ?)", from.getTimeInMillis(), to.getTimeInMillis())
            .and("(State = ? OR State = ? OR State = ? OR State = ? OR State = ? OR State = ?)",
                Event.EventState.accepted, Event.EventState.done, Event.EventState.waiting,
                Event.EventState.not_sync, Event.EventState.canceled, Event.EventState.rejected)
            .orderBy("Date DESC")
            .execute();

        // ImagePicker.prepare gets the list before the adapter is built from it.
        ImagePicker.prepare(list);
        // A new adapter replaces the one from onCreateView, so the listener must be set again; the
        // type switch is made visible only here.
        sessionAdapter = new SessionListAdapter(getActivity(), list);
        sessionTypeSwitch.setVisibility(View.VISIBLE);
        sessionAdapter.listener = this;
        sessionsList.setAdapter(sessionAdapter);
      }
    }
  }

  /**
   * The loading indicator is cleared before the request starts. Results come back through
   * ServiceListCallback.
   */
  private void managerLoadList(Contact selfContact, RequestManager manager) {
    ServiceListCallback callback = new ServiceListCallback(this);
    AppUtils.showProgress(false);
    // ContactListCallback receives the manager, the contact and the ServiceListCallback for this
    // fragment, and is passed to the API as a raw retrofit Callback.
    ApiProvider.getApi().getMasterEventsByCustomer(selfContact.id, manager.getMasterId(),
        (retrofit.Callback) new ContactListCallback(manager, selfContact, callback));
  }

  public Contact contact;
  /**
   * Created lazily by getContact; onActivityResult and ContactRefreshCallback swap its contact
   * through replaceIfSingle.
   */
  public ContactsHolder contactHolder;

  /**
   * Builds the holder on the first call from the "contact_id" argument and the matching locally
   * stored contact, then returns the holder's live contact. Arguments must be set before the first
   * call, and a missing key reads as 0 through Bundle.getInt. The change callback refreshes the
   * header only while the fragment is added and has a view, so a change after the view is gone
   * does nothing.
   */
  public final Contact getContact() {
    if (contactHolder == null) {
      Bundle arguments = getArguments();
      if (arguments != null) {
        int contactId = arguments.getInt("contact_id");
        contactHolder = new ContactsHolder(this, SalonUtils.getContact(contactId), () -> {
          if (isAdded() && getView() != null) {
            updateViews();
            updateContactActions();
          }
        });
      }
      if (contactHolder != null && contactHolder.getContact() != null) {
        // This copy is taken only when the holder is created. The note result later passes it to
        // ImagePicker.update alongside the edited live contact.
        contact = contactHolder.getContact().copy();
      }
    }
    return contactHolder.getContact();
  }

  @Override public void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Creates the holder and the snapshot before onCreateView, so the view methods find a contact
    // on first use.
    getContact();
  }

  @Override
  public void onResume() {
    super.onResume();

    Bundle bundle = getArguments();
    if (bundle != null) {
      int contactId = bundle.getInt("contact_id");
      // Progress is shown only when no contact is stored locally; ContactRefreshCallback hides it
      // again in that same case.
      if (getContact() == null) {
        AppUtils.showProgress(true);
      }

      // Only positive ids are requested from the server. reloadSessions below runs at once with
      // the local contact and runs again if the server copy differs.
      if (contactId > 0) {
        RequestManager.getInstance().getContact(contactId, new ContactRefreshCallback(this));
      }
    }

    reloadSessions();
  }

  @Override public void onActivityResult( int requestCode,  int resultCode, Intent data) {
    // A cancelled result leaves everything as it is; every other result code goes on to the
    // request-code switch.
    if (resultCode == Activity.RESULT_CANCELED) {
      return;
    }
    switch (requestCode) {
      // Result of the edit screen started from the options menu. The host activity is marked OK,
      // and then either the returned contact is reloaded from local storage into the holder, or
      // the host is finished when no contact_id comes back.
      case 1:
        getActivity().setResult(Activity.RESULT_OK);
        if (data.hasExtra("contact_id")) {
          int contactId = data.getExtras().getInt("contact_id");
          Contact dbContact = SalonUtils.getContact(contactId);
          contactHolder.replaceIfSingle(dbContact);
          updateViews();
        } else {
          getActivity().finish();
        }
        break;
      // Result of the note screen started from onClick.
      case 2:
        if (getContact() != null) {
          String note = data.getExtras().getString("note");
          // The note is written to the live contact first, so ImagePicker.update sees the new note next
          // to the earlier copy.
          getContact().note = note;
          noteView.setText(note);
          ImagePicker.update(getContact().id, contact, getContact());
        }
        break;
    }
  }

  @Override
  public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // The menu is cleared first so no earlier items remain; the edit menu is added only for
    // editable contacts owned by the current user.
    menu.clear();

    if (getContact() != null
            && getContact().owner_id == GlobalData.getInstance().getCurrentUser().getUserId()
            && getContact().isEditable()) {
      inflater.inflate(R.menu.client_view_menu, menu);
      editMenuItem = menu.findItem(R.id.action_edit_client);
    }
  }

  @Override
  public boolean onOptionsItemSelected( MenuItem item) {
    switch (item.getItemId()) {
      // Request code 1 sends the edit result to the first case of onActivityResult.
      case R.id.action_edit_client:
        if (getContact() != null && getContact().isEditable()) {
          Intent intent = new Intent(getActivity(), ContactActivity.class);
          intent.putExtra("edit_contact_id", getContact().id);
          startActivityForResult(intent, 1);
          return true;
        }
        return false;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public void onClick( View v) {
    switch (v.getId()) {
      // Both the note and the phone open the contact screen with only the note, and expect request
      // code 2 back.
      case R.id.client_view_note:
      case R.id.client_view_phone:
        if (getContact() == null) return;
        Intent intent = new Intent(getActivity(), ContactActivity.class);
        intent.putExtra("note", getContact().note);
        startActivityForResult(intent, 2);
        break;
      // Reads the holder directly and needs a positive id; request code 3 has no case in
      // onActivityResult, so that result changes nothing here.
      case R.id.client_view_rating:
        if (contactHolder.getContact() != null
                && contactHolder.getContact().id > 0) {
          EditReviewCustomerActivity.start(ClientViewFragment.this,
              contactHolder.getContact().profile_id, 3);
        }
        break;
      case R.id.client_send_sms:
        // Builds an smsto: URI from the full phone number and checks resolveActivity first,
        // because startActivity throws ActivityNotFoundException when no app can handle the
        // intent.
        StringBuilder sb = new StringBuilder();

        sb.append("smsto:");
        sb.append(phoneView.getFullPhone().number);
        Uri uri = Uri.parse(sb.toString());
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", "");
        if (smsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
          startActivity(smsIntent);
        } else {
          AppUtils.showToast(getActivity(), R.string.error_message_no_activity_to_sms);
        }
        break;
      case R.id.client_groups:
        if (getContact() != null && getContact().id > 0) {
          ContactToGroupsActivity.start(ClientViewFragment.this, getContact().id);
        }
        break;
      // Opens the chat keyed by the contact's profile key and titled with its name.
      case R.id.client_open_chat:
        ChatActivity.openChatWith(getActivity(), getContact().getProfileKey(), getContact().getName());
        break;
      case R.id.view_client_invitation_sms:
        if (getContact() == null) {
          return;
        }

        // A blank phone stops with an alert before any request is made.
        if (AppUtils.isBlank(getContact().phone)) {
          AppUtils.showAlert(getActivity(),
                  getString(R.string.view_client_invitation_phone_empty_title),
                  getString(R.string.view_client_invitation_phone_empty_desc));
          return;
        }

        // The invite-text request, with an empty parameter map, runs only through
        // BaseActivity.runWhenPermitted, wrapped in GuardedRunnable; the cast needs the host
        // activity to be a BaseActivity, or it throws ClassCastException.
        Runnable runnable = () -> {
          HashMap<String, String> params = new HashMap<>();
          RequestManager.getInstance()
                  .getInviteText(params, new InviteMessageCallback(this));
        };
        if (getActivity() != null) {
          ((BaseActivity) getActivity()).runWhenPermitted(new GuardedRunnable(this, runnable));
        }
        break;
      case R.id.view_client_new_session:
        if (getContact() == null) return;

        // SessionActivity gets the flag to create a new session together with this contact's id.
        Intent intentSession = new Intent(getActivity(), SessionActivity.class);
        intentSession.putExtra("new_from_contact", true);
        intentSession.putExtra("contact_id", getContact().id);
        startActivity(intentSession);
        break;
    }
  }

  /**
   * The edit item exists only after onCreateOptionsMenu has inflated it, and its visibility
   * follows isOffline().
   */
  @Override
  public void onConnectionStateChanged(ConnectionManager.ConnectionState connectionState) {
    connectionState.ordinal();

    if (editMenuItem != null) {
      editMenuItem.setVisible(isOffline());
    }
  }

  @Override public void onEventClick( Event event) {
    // The contact is attached to the event object in memory, while the intent carries only the
    // event id and the view flag.
    event.contact = getContact();

    Intent intent = new Intent(getActivity(), SessionActivity.class);
    intent.putExtra("view", true);
    intent.putExtra("event_id", event.id);
    startActivity(intent);
  }

  /**
   * Static accessor used by ContactRefreshCallback; because it goes through getContact, it can
   * create the holder.
   */
  public static Contact contactOf(ClientViewFragment fragment) {
    return fragment.getContact();
  }
}
