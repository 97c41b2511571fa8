/*
 * applyAction keeps a pending batch across calls. The first call on an empty list adds a
 * raw-contact insert, and each child row then becomes a Data insert tied to it. A type 20 name row
 * closes the contact: it adds the name, applies the whole batch to the contacts provider and
 * empties the list for the next contact. handleAction answers the duplicate check, and onCancel
 * and onDismiss drop any rows still waiting for a name.
 */
package export;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.fragment.app.FragmentActivity;

import com.talnerel.FragmentActionCallback;
import com.talnerel.ItemListFragment;
import com.talnerel.ParsedField;

import java.util.ArrayList;

/**
 * Writes contact items of the main list into the phone's contacts (ItemListFragment.shareItem).
 * An item's child rows (types 21 to 28: organisation, phones, e-mail, messenger, web, address)
 * collect into one new contact, which its name (type 20, passed last) completes and saves.
 * Kind 8 leaves out a name that already has a contact; kind 7 adds every contact.
 */
public final class DisplayTextResult implements FragmentActionCallback {
    public final ItemListFragment fragment;
    public final int kind;
    /**
     * When this list is not empty, index 0 is always the raw-contact insert, because that insert
     * is added only when the list is empty.
     */
    public final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public DisplayTextResult(ItemListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean handleAction(FragmentActivity activity, String text) {
        // Kind 7 always gets false. Kind 8 gets true only when hasContactWithName finds a contact
        // with this name.
        return kind == 8 && ItemListFragment.hasContactWithName(activity, text);
    }

    @Override
    public void applyAction(int type, FragmentActivity activity, String text) throws OperationApplicationException, RemoteException {
        // Null account type and name. This insert must come first, since every Data row refers
        // back to result index 0.
        if (operations.isEmpty()) {
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        }
        // The back reference takes the raw contact id from the result of operation 0 in the same
        // batch. This is why the rows are held and applied together.
        ContentProviderOperation.Builder row = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0);
        ParsedField field;
        switch (type) {
            case 20: {
                // The name as readContactRows stores it, "Family Given Middle", split by parseLabel.
                field = ItemListFragment.parseLabel(text);
                // field.result becomes the family name. field.value is split again into the given
                // name (result) and the middle name (value). For example, "Family Given Middle"
                // gives Family, then Given and Middle.
                ParsedField name = ItemListFragment.parseLabel((String) field.value);
                operations.add(row.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, text)
                        .withValue(StructuredName.FAMILY_NAME, field.result).withValue(StructuredName.GIVEN_NAME, name.result)
                        .withValue(StructuredName.MIDDLE_NAME, name.value).build());
                // If applyBatch throws, the clear below is skipped and the rows stay until
                // onCancel or onDismiss clears them.
                activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                operations.clear();
                return;
            }
            case 21:
                // The part held in value becomes the company and the part held in result becomes
                // the job title.
                field = ItemListFragment.splitAtComma(text);
                row.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, field.value)
                        .withValue(Organization.TITLE, field.result);
                break;
            case 22:
            case 23:
            case 24: {
                field = ItemListFragment.parsePhoneType(activity, text);
                // field.kind indexes this table, so kind 2 gives TYPE_MOBILE and kind 4 gives
                // TYPE_FAX_WORK. Kind 0, or any kind outside 1..7, falls back to TYPE_OTHER.
                int[] types = {Phone.TYPE_OTHER, Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_OTHER};
                row.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, field.result)
                        .withValue(Phone.TYPE, field.kind > 0 && field.kind < types.length ? types[field.kind] : Phone.TYPE_OTHER);
                break;
            }
            case 25:
                field = ItemListFragment.parseEmailType(activity, text);
                // Kind 1 maps to home, kind 2 to work, and any other kind to other.
                row.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, field.result)
                        .withValue(Email.TYPE, field.kind == 1 ? Email.TYPE_HOME : field.kind == 2 ? Email.TYPE_WORK : Email.TYPE_OTHER);
                break;
            case 26:
                // The messenger kinds 0 to 7 are the protocol numbers (AIM, MSN, ... Jabber).
                field = ItemListFragment.parseImType(text);
                row.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE).withValue(Im.DATA, field.result)
                        .withValue(Im.PROTOCOL, field.kind >= 0 && field.kind <= 7 ? field.kind : Im.PROTOCOL_CUSTOM);
                break;
            case 27:
                // Only the result part of parseLabel is stored as the URL. The rest of the text is
                // not kept.
                row.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, ItemListFragment.parseLabel(text).result);
                break;
            case 28:
                // The whole text is stored unsplit as the formatted address.
                row.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.FORMATTED_ADDRESS, text);
                break;
            default:
                // Unknown types add no row, but a raw-contact insert made above for this call
                // stays pending.
                return;
        }
        // The row waits in the batch until the name row applies it.
        operations.add(row.build());
    }

    /** After each item of a whole-list export: rows left without a name are dropped. */
    @Override
    public void onCancel() {
        operations.clear();
    }

    @Override
    public void onDismiss() {
        // Rows collected without a name row are discarded here and never reach the provider.
        operations.clear();
    }

    /** Nothing to share: the contacts are written, no file is made. */
    @Override
    public String getLabel() {
        return null;
    }
}
