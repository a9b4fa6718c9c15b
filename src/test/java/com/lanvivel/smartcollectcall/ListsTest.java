/*
 * Tests the four list screens, each built under Robolectric from rows written straight into
 * DBHandler or from installed contacts. row() asks the adapter for a fresh view at a position.
 * longPress() calls the item long-click listener, idles so the menu dialog shows, then picks its
 * first entry, which in these screens deletes a row or adds it to favorites. Search text is
 * expected to refilter the adapter at once. Item clicks record the choice and start an activity
 * carrying the dialpad command.
 */
package com.lanvivel.smartcollectcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * The lists: call history, ID contacts, favorites and the phone's address book.
 */
public class ListsTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.grantedPhone();
    }

    /**
     * A null convertView makes getView build a new row each call, so the result follows the
     * adapter's current data but is not the view the list shows.
     */
    private View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void longPress(AbsListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // clickOnItem(0) picks the first dialog entry; each caller relies on that entry being
        // delete or add-to-favorites.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void callHistoryShowsSearchesOpensAndDeletes() {
        // Three rows: outgoing OK 60 s ago, incoming NOK 30 s ago, and a reservation r one hour
        // ahead. startAlarm schedules that reservation, so deleting it can be seen to cancel the
        // alarm.
        long now = System.currentTimeMillis();
        DBHandler db = DBHandler.open(context);
        db.insertCalllog(new Date(now - 60000), "01011112222", "Bob(bob)", "", "O", Application.STR_OK);
        db.insertCalllog(new Date(now - 30000), "01033334444", "Carol", "", "I", Application.STR_NOK);
        db.insertCalllog(new Date(now + 3600000), "01055556666", "Dan", "", "r", Application.STR_NOK);
        db.close();
        Application.startAlarm(context, 3600000, "01055556666", "Dan", 0);

        CalllogActivity activity = Robolectric.buildActivity(CalllogActivity.class).setup().get();
        AbsListView list = activity.findViewById(R.id.calllogListView);
        // The rows expected at 0 and 1 are the two latest by time: the future reservation with its
        // timer icon, then the missed incoming call with its fail icon.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Dan", ((TextView) row(list, 0).findViewById(R.id.calllogTextViewDisplayName)).getText().toString());
        assertEquals(R.drawable.bg_timer3, shadowOf(((ImageView) row(list, 0).findViewById(R.id.calllogImageViewDirection))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_incoming_fail2, shadowOf(((ImageView) row(list, 1).findViewById(R.id.calllogImageViewDirection))
                .getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.calllogEditTextSearch)).setText("bob");
        // Searching "bob" matches the display name Bob(bob), leaving one row; clicking it stores
        // the ID from inside the parentheses as lastCalledID.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("bob", L.Pref.getString(context, Str.lastCalledID, ""));
        assertEquals(Str.dialpad, shadowOf(activity).getNextStartedActivity().getStringExtra(Str.command));

        ((EditText) activity.findViewById(R.id.calllogEditTextSearch)).setText("");
        // With the filter cleared, row 0 is the reservation again. Deleting it leaves 2 rows,
        // shows the cancel toast and leaves no alarm scheduled.
        longPress(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(context.getString(R.string.toast_cancel_collect_call_reservation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void idContactsAddUpdateDeleteUpToTheLimit() {
        TabContactActivity activity = Robolectric.buildActivity(TabContactActivity.class).setup().get();
        AbsListView list = activity.findViewById(R.id.contactListView);
        TextView count = activity.findViewById(R.id.contactTextViewListCount);
        EditText name = activity.findViewById(R.id.contactEditTextName);
        EditText id = activity.findViewById(R.id.contactEditTextID);

        // Adding with both fields empty shows toast_empty_fields.
        activity.findViewById(R.id.contactButtonAdd).performClick();
        assertEquals(context.getString(R.string.toast_empty_fields), ShadowToast.getTextOfLatestToast());

        name.setText("Bob");
        id.setText("bob");
        activity.findViewById(R.id.contactButtonAdd).performClick();
        // A second add with the same ID replaces the name instead of adding a row, so the count
        // stays 1/100 and the new name shows.
        name.setText("Robert");
        id.setText("bob");
        activity.findViewById(R.id.contactButtonAdd).performClick();
        assertEquals("1/100", count.getText().toString());
        assertEquals("Robert", ((TextView) row(list, 0).findViewById(R.id.contactRowTextViewName)).getText().toString());

        // The row's delete icon removes the entry directly, with no dialog.
        row(list, 0).findViewById(R.id.contactRowImageViewDel).performClick();
        assertEquals("0/100", count.getText().toString());

        DBHandler db = DBHandler.open(context);
        // Fills the table straight to C.LIST_MAX_LENGTH rows. The name field still holds text, so
        // the next add gets past the empty check and must be refused with toast_list_full.
        for (int i = 0; i < C.LIST_MAX_LENGTH; i++)
            db.contact.insert("id" + i, "");
        db.close();
        id.setText("one");
        activity.findViewById(R.id.contactButtonAdd).performClick();
        assertEquals(context.getString(R.string.toast_list_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoritesOpenTheDialpadAndDelete() {
        DBHandler db = DBHandler.open(context);
        // A favorite with a name and a message; the dialpad built later must show both the number
        // and the message text.
        db.favoritesList.insertUpdate("0101234567", "Bob", "Call me");
        db.close();

        Tab2Activity activity = Robolectric.buildActivity(Tab2Activity.class).setup().get();
        AbsListView grid = activity.findViewById(R.id.gridViewTab2);
        assertEquals("Bob", ((TextView) row(grid, 0).findViewById(R.id.tab2TextViewDisplayName)).getText().toString());
        grid.performItemClick(row(grid, 0), 0, 0);
        assertEquals(Str.dialpad, shadowOf(activity).getNextStartedActivity().getStringExtra(Str.command));

        // A newly built Tab1Activity is expected to pick up the favorite chosen in the grid.
        Tab1Activity dialpad = Robolectric.buildActivity(Tab1Activity.class).setup().get();
        assertEquals("0101234567", ((TextView) dialpad.findViewById(R.id.textViewCalledNumber)).getText().toString());
        assertEquals("Call me", ((TextView) dialpad.findViewById(R.id.tab1EditTextMessage)).getText().toString());

        longPress(grid, 0);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void phonebookSearchesDialsAndAddsToFavorites() {
        // The first number carries dashes; selecting it yields 01011112222, so the selection holds
        // digits only.
        Contacts.install(new String[] {"1", "010-1111-2222", "Ann"}, new String[] {"2", "01033334444", "Bob"},
                new String[] {"3", "01055556666", "Anna"});
        PhonebookActivity activity = Robolectric.buildActivity(PhonebookActivity.class).setup().get();
        AbsListView list = activity.findViewById(R.id.phonebookListView);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.phonebookEditTextSearch)).setText("Ann");
        ListAdapter adapter = list.getAdapter();
        // "Ann" matches two of the three names; row 0 is the dashed number and row 1 is
        // 01055556666.
        assertEquals(2, adapter.getCount());
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("01011112222", Application.mSelectedNumber);
        assertEquals(Str.dialpad, shadowOf(activity).getNextStartedActivity().getStringExtra(Str.command));

        // Long-pressing row 1 adds 01055556666 to favorites once and shows the completed toast.
        longPress(list, 1);
        DBHandler db = DBHandler.open(context);
        assertEquals(1, db.favoritesList.count("01055556666"));
        db.close();
        assertEquals(context.getString(R.string.toast_add_to_favorites_completed), ShadowToast.getTextOfLatestToast());
    }
}
