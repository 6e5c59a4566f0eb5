/*
 * Lets a web page add a contact to the device's address book through the system contacts app. The
 * handler reads every field from the parameter map and rejects a blank first name. It then shows a
 * two-choice dialog that starts either a new-contact editor or an insert-or-edit picker. Both are
 * prefilled with the same name, three phone numbers, notes, company, job title, email and one
 * postal address. The dialog listeners answer the callback stored by the base handler, so that
 * callback must be set before the dialog appears. Display names put the family name first when
 * either part contains a Chinese character.
 */
package com.zennevio.jsfountain.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import com.zennevio.jsfountain.Callback;
import com.zennevio.jsfountain.utils.ConvertUtil;
import com.zennevio.jsfountain.utils.StringUtil;

import java.util.AbstractMap;
import java.util.regex.Pattern;

/**
 * Keeps no state of its own beyond the activity and callback held by the base class; each request
 * builds its dialog and intent from scratch.
 */
public class AddPhoneContactPlugin extends BasePlugin {

  public AddPhoneContactPlugin(Activity activity) {
    super(activity);
  }

  @Override
  public String getPluginName() {
    // The name also prefixes the default success message, so a successful reply carries
    // "addPhoneContact:ok".
    return "addPhoneContact";
  }

  /**
   * All fields are read as strings and only firstName is required, so every other field may be
   * null. A blank firstName fails; otherwise the callback answers once the chosen contact editor
   * is started, or when the dialog is cancelled.
   */
  @Override
  public void handler(AbstractMap<String, Object> param, Callback callback) {
    // Must run first: it stores the callback in the inherited field, and the dialog listeners
    // built later in showContactOptions answer that field, not this parameter.
    super.handler(param, callback);
    // All 32 values are read before any validation, though only firstName is checked; the rest
    // pass unchanged into the dialog and from there into the intents.
    String firstName = ConvertUtil.toString(param.get("firstName"));
    String photoFilePath = ConvertUtil.toString(param.get("photoFilePath"));
    String nickName = ConvertUtil.toString(param.get("nickName"));
    String lastName = ConvertUtil.toString(param.get("lastName"));
    String middleName = ConvertUtil.toString(param.get("middleName"));
    String remark = ConvertUtil.toString(param.get("remark"));
    String mobilePhoneNumber = ConvertUtil.toString(param.get("mobilePhoneNumber"));
    String weChatNumber = ConvertUtil.toString(param.get("weChatNumber"));
    String addressCountry = ConvertUtil.toString(param.get("addressCountry"));
    String addressState = ConvertUtil.toString(param.get("addressState"));
    String addressCity = ConvertUtil.toString(param.get("addressCity"));
    String addressStreet = ConvertUtil.toString(param.get("addressStreet"));
    String addressPostalCode = ConvertUtil.toString(param.get("addressPostalCode"));
    String organization = ConvertUtil.toString(param.get("organization"));
    String title = ConvertUtil.toString(param.get("title"));
    String workFaxNumber = ConvertUtil.toString(param.get("workFaxNumber"));
    String workPhoneNumber = ConvertUtil.toString(param.get("workPhoneNumber"));
    String hostNumber = ConvertUtil.toString(param.get("hostNumber"));
    String email = ConvertUtil.toString(param.get("email"));
    String url = ConvertUtil.toString(param.get("url"));
    String workAddressCountry = ConvertUtil.toString(param.get("workAddressCountry"));
    String workAddressState = ConvertUtil.toString(param.get("workAddressState"));
    String workAddressCity = ConvertUtil.toString(param.get("workAddressCity"));
    String workAddressStreet = ConvertUtil.toString(param.get("workAddressStreet"));
    String workAddressPostalCode = ConvertUtil.toString(param.get("workAddressPostalCode"));
    String homeFaxNumber = ConvertUtil.toString(param.get("homeFaxNumber"));
    String homePhoneNumber = ConvertUtil.toString(param.get("homePhoneNumber"));
    String homeAddressCountry = ConvertUtil.toString(param.get("homeAddressCountry"));
    String homeAddressState = ConvertUtil.toString(param.get("homeAddressState"));
    String homeAddressCity = ConvertUtil.toString(param.get("homeAddressCity"));
    String homeAddressStreet = ConvertUtil.toString(param.get("homeAddressStreet"));
    String homeAddressPostalCode = ConvertUtil.toString(param.get("homeAddressPostalCode"));
    // A firstName that StringUtil.isBlank rejects ends the request with a failure, and no dialog
    // is shown.
    if (StringUtil.isBlank(firstName)) {
      callback.call(generateFailResult("入参firstName为空"));
      return;
    }
    // The callback is not answered here; the dialog's click or cancel listener answers it later.
    showContactOptions(firstName, photoFilePath, nickName, lastName, middleName, remark, mobilePhoneNumber, weChatNumber, addressCountry, addressState, addressCity, addressStreet, addressPostalCode, organization, title, workFaxNumber, workPhoneNumber, hostNumber, email, url, workAddressCountry, workAddressState, workAddressCity, workAddressStreet, workAddressPostalCode, homeFaxNumber, homePhoneNumber, homeAddressCountry, homeAddressState, homeAddressCity, homeAddressStreet, homeAddressPostalCode);
  }

  /**
   * Every parameter is final because the anonymous click listener captures them all and forwards
   * them to whichever insert method the user picks.
   */
  private void showContactOptions(final String firstName, final String photoFilePath, final String nickName, final String lastName, final String middleName, final String remark, final String mobilePhoneNumber, final String weChatNumber, final String addressCountry, final String addressState, final String addressCity, final String addressStreet, final String addressPostalCode, final String organization, final String title, final String workFaxNumber, final String workPhoneNumber, final String hostNumber, final String email, final String url, final String workAddressCountry, final String workAddressState, final String workAddressCity, final String workAddressStreet, final String workAddressPostalCode, final String homeFaxNumber, final String homePhoneNumber, final String homeAddressCountry, final String homeAddressState, final String homeAddressCity, final String homeAddressStreet, final String homeAddressPostalCode) {
    String[] options = {"创建新联系人", "添加到现有联系人"};

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle("选择添加方式")
            .setItems(options, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index in options, so reordering that array changes
                // which editor each label opens.
                if (0 == which) {
                  // 创建新联系人
                  insertNewContact(firstName, photoFilePath, nickName, lastName, middleName, remark, mobilePhoneNumber, weChatNumber, addressCountry, addressState, addressCity, addressStreet, addressPostalCode, organization, title, workFaxNumber, workPhoneNumber, hostNumber, email, url, workAddressCountry, workAddressState, workAddressCity, workAddressStreet, workAddressPostalCode, homeFaxNumber, homePhoneNumber, homeAddressCountry, homeAddressState, homeAddressCity, homeAddressStreet, homeAddressPostalCode);
                } else if (1 == which) {
                  // 添加到现有联系人
                  insertOrEditContact(firstName, photoFilePath, nickName, lastName, middleName, remark, mobilePhoneNumber, weChatNumber, addressCountry, addressState, addressCity, addressStreet, addressPostalCode, organization, title, workFaxNumber, workPhoneNumber, hostNumber, email, url, workAddressCountry, workAddressState, workAddressCity, workAddressStreet, workAddressPostalCode, homeFaxNumber, homePhoneNumber, homeAddressCountry, homeAddressState, homeAddressCity, homeAddressStreet, homeAddressPostalCode);
                }
                // Success is reported as soon as the editor activity has been started, not when
                // the user saves, so backing out of the contacts editor still counts as success.
                callback.call(generateSuccessResult());
                // A programmatic dismiss does not fire the cancel listener, so a tap produces only
                // this success reply.
                dialog.dismiss();
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                // Runs when the user backs out of the dialog or taps outside it; no editor is
                // started in that case.
                callback.call(generateFailResult("取消选择"));
              }
            });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }


  /**
   * 创建新联系人
   */
  private void insertNewContact(final String firstName, final String photoFilePath, final String nickName, final String lastName, final String middleName, final String remark, final String mobilePhoneNumber, final String weChatNumber, final String addressCountry, final String addressState, final String addressCity, final String addressStreet, final String addressPostalCode, final String organization, final String title, final String workFaxNumber, final String workPhoneNumber, final String hostNumber, final String email, final String url, final String workAddressCountry, final String workAddressState, final String workAddressCity, final String workAddressStreet, final String workAddressPostalCode, final String homeFaxNumber, final String homePhoneNumber, final String homeAddressCountry, final String homeAddressState, final String homeAddressCity, final String homeAddressStreet, final String homeAddressPostalCode) {
    // ACTION_INSERT with the raw-contact directory type asks the contacts app to open a
    // new-contact editor, prefilled from the Insert extras below.
    Intent intent = new Intent(Intent.ACTION_INSERT);
    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
    // Whether the family name or the given name comes first depends on the script; see
    // formatDisplayName.
    intent.putExtra(ContactsContract.Intents.Insert.NAME, formatDisplayName(lastName, firstName));
    // Three phone slots are filled: mobile in the primary slot, work in the secondary and home in
    // the tertiary, each labelled by its matching type extra.
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, workPhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, homePhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
    intent.putExtra(ContactsContract.Intents.Insert.NOTES, remark);
    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
    // The email and the postal address below are both labelled as the "other" type, not home or
    // work.
    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
    // The postal extra is a single string made of country, state, city and street in that order,
    // with nothing between the parts. A null part adds nothing, so four nulls give an empty
    // string; "CN", null, "Hangzhou", "1 Road" gives "CNHangzhou1 Road".
    StringBuffer address = new StringBuffer();
    address.append(addressCountry == null ? "" : addressCountry);
    address.append(addressState == null ? "" : addressState);
    address.append(addressCity == null ? "" : addressCity);
    address.append(addressStreet == null ? "" : addressStreet);


    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address.toString());
    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
    activity.startActivity(intent);
  }

  /**
   * 添加到现有联系人
   */
  private void insertOrEditContact(final String firstName, final String photoFilePath, final String nickName, final String lastName, final String middleName, final String remark, final String mobilePhoneNumber, final String weChatNumber, final String addressCountry, final String addressState, final String addressCity, final String addressStreet, final String addressPostalCode, final String organization, final String title, final String workFaxNumber, final String workPhoneNumber, final String hostNumber, final String email, final String url, final String workAddressCountry, final String workAddressState, final String workAddressCity, final String workAddressStreet, final String workAddressPostalCode, final String homeFaxNumber, final String homePhoneNumber, final String homeAddressCountry, final String homeAddressState, final String homeAddressCity, final String homeAddressStreet, final String homeAddressPostalCode) {
    // ACTION_INSERT_OR_EDIT with the single-contact item type lets the user pick an existing
    // contact, or create one, and merges the extras below into it.
    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
    // The extras and the address string match insertNewContact exactly, so a field added to one
    // method has to be added to the other to keep both dialog choices equivalent.
    intent.putExtra(ContactsContract.Intents.Insert.NAME, formatDisplayName(lastName, firstName));
    intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobilePhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, workPhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, homePhoneNumber);
    intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
    intent.putExtra(ContactsContract.Intents.Insert.NOTES, remark);
    intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
    intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
    intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
    // Same separator-free join of country, state, city and street as in the new-contact path.
    StringBuffer address = new StringBuffer();
    address.append(addressCountry == null ? "" : addressCountry);
    address.append(addressState == null ? "" : addressState);
    address.append(addressCity == null ? "" : addressCity);
    address.append(addressStreet == null ? "" : addressStreet);
    intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address.toString());
    intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);

    activity.startActivity(intent);
  }



  /**
   * 当名或性只要有一个出现中文则返回性名，否则返回名性
   */
  private String formatDisplayName(String lastName, String firstName) {
    // firstName is already non-blank when this runs, so only lastName can be null. An empty
    // lastName is not caught here: for a non-Chinese name, "John" and "" give "John " with a
    // trailing space.
    if (lastName == null) {
      return firstName;
    }
    // Chinese names are written family name first with no space: lastName "张" and firstName "三"
    // give "张三".
    if (containsChinese(lastName) || containsChinese(firstName)) {
      return lastName + firstName;
    }
    // Otherwise the given name comes first, followed by one space: firstName "John" and lastName
    // "Smith" give "John Smith".
    return firstName + " " + lastName;
  }

  /**
   * 是否包含中文
   */
  private boolean containsChinese(String str) {
    // Null counts as containing no Chinese, which lets formatDisplayName pass either name without
    // its own null check.
    if (str == null) return false;
    // Matches any single character from U+4E00 to U+9FA5, the core CJK ideograph range, and one
    // such character anywhere in the string is enough. The pattern is compiled again on every
    // call.
    return Pattern.compile("[\u4E00-\u9FA5]").matcher(str).find();
  }


}
