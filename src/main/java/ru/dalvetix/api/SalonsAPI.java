/*
 * Declares the HTTP calls the app makes to the API server as Retrofit annotations. Each method's
 * verb, path and parameter annotations tell Retrofit how to build the request: path segments,
 * query parameters, form fields, multipart parts or a JSON body written by the converter. Many
 * calls come as a master form under /masters and a customer form under /customers with the same
 * shape. Several exist twice on one path, once with a Callback and once returning the result, and
 * Java's overload resolution picks which request is built. Observable methods send their request
 * only when subscribed, and failures reach Callback.failure or are thrown as RetrofitError by
 * methods that return a value.
 */
package ru.dalvetix.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

import ru.dalvetix.api.results.ContactsResult;
import ru.dalvetix.api.results.EventsResult;
import ru.dalvetix.api.results.LoginResult;
import ru.dalvetix.api.results.NotificationsResult;
import ru.dalvetix.api.results.ReportIncomesResult;
import ru.dalvetix.api.results.ReportProfitResult;
import ru.dalvetix.model.BradaVel;
import ru.dalvetix.model.ClientsReport;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Currency;
import ru.dalvetix.model.Customer;
import ru.dalvetix.model.DateEvent;
import ru.dalvetix.model.DateEvents;
import ru.dalvetix.model.Dayoffs;
import ru.dalvetix.model.Discount;
import ru.dalvetix.model.EmployeePaginationResult;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.FixedSlots;
import ru.dalvetix.model.LoyaltyProgramStep;
import ru.dalvetix.model.MPRecommendations;
import ru.dalvetix.model.MarketingTemplatePagination;
import ru.dalvetix.model.MarketingTemplates;
import ru.dalvetix.model.Master;
import ru.dalvetix.model.MasterKind;
import ru.dalvetix.model.MasterSettings;
import ru.dalvetix.model.MasterSlot;
import ru.dalvetix.model.PartnerOffer;
import ru.dalvetix.model.PartnerOfferPagination;
import ru.dalvetix.model.PaymentAmount;
import ru.dalvetix.model.PaymentMethod;
import ru.dalvetix.model.PaymentPaginationResult;
import ru.dalvetix.model.Photo;
import ru.dalvetix.model.Place;
import ru.dalvetix.model.PrepaymentSettings;
import ru.dalvetix.model.ProfGroup;
import ru.dalvetix.model.ReviewPaginationResult;
import ru.dalvetix.model.ScheduleSlots;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.SmsSetting;
import ru.dalvetix.model.SmsSettings;
import ru.dalvetix.model.VisitReport;
import ru.dalvetix.model.WithdrawCommission;
import ru.dalvetix.model.WorkSlots;
import ru.dalvetix.model.ZipCodeData;
import ru.dalvetix.model.chat.ChatMessage;
import ru.dalvetix.model.chat.Conversation;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.marketplace.Review;
import ru.dalvetix.model.smsdispatch.SmsDispatch;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.MovementItemResult;
import ru.dalvetix.model.stock.MovementsItemResult;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBalances;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockBrands;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.model.stock.StockItemResult;
import ru.dalvetix.model.stock.Stocks;
import ru.dalvetix.model.stock.StocksReports;
import ru.dalvetix.screens.chat.list.ConversationPagination;

import rx.Observable;

/**
 * Retrofit interface of the API server. "me" is the account of the session key; the current
 * salon's employees are reached under /masters/me/employees/{employee_id}. Callback methods run
 * asynchronously, methods returning a value block the calling thread.
 */
public interface SalonsAPI {

    // ---- session, account, profile ----

    @GET("/ping")
    void ping(Callback<String> callback);

    /**
     * Sends the entries of the raw map as form fields, with keys used as field names as they stand
     * and values written as text; the answer is parsed into a LoginResult.
     */
    @FormUrlEncoded
    @POST("/masters/login")
    void loginMaster(@FieldMap Map params, Callback<LoginResult> callback);

    /**
     * Customer counterpart of the master login, with the same raw form map and LoginResult answer.
     */
    @FormUrlEncoded
    @POST("/customers/login")
    void loginCustomer(@FieldMap Map params, Callback<LoginResult> callback);

    /**
     * Creates a master account from the form fields in the map; the reply has the same LoginResult
     * type that a login answers with.
     */
    @FormUrlEncoded
    @POST("/masters/registration")
    void registrationMaster(@FieldMap Map params, Callback<LoginResult> callback);

    /**
     * Customer counterpart of master registration, taking the same raw form map.
     */
    @FormUrlEncoded
    @POST("/customers/registration")
    void registrationCustomer(@FieldMap Map params, Callback<LoginResult> callback);

    /**
     * Ends a master session with an empty POST that carries the key only as a query parameter; the
     * reply is read as a plain Object with no typed data.
     */
    @POST("/masters/logout")
    void logoutMaster(@Query("session_key") String session, Callback<Object> callback);

    /**
     * Customer logout, shaped like the master one with the key in the query.
     */
    @POST("/customers/logout")
    void logoutCustomer(@Query("session_key") String session, Callback<Object> callback);

    /**
     * Asks for a login code by SMS, sending the phone as the single form field "phone"; the reply
     * is read as a String.
     */
    @FormUrlEncoded
    @POST("/masters/login_sms_code")
    void requestLoginSmsCode(@Field("phone") String phone, Callback<String> callback);

    /**
     * Starts password recovery for a master; there is no session argument, so the map is the only
     * source of request data.
     */
    @FormUrlEncoded
    @POST("/masters/password_recovery")
    void recoverPasswordMaster(@FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Recovery on its own phone subpath; again the map supplies every form field.
     */
    @FormUrlEncoded
    @POST("/masters/password_recovery/phone")
    void recoverPasswordByPhone(@FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Changes the master's password: the session key goes in the query, while the password data
     * belongs in the map, whose entries form the body.
     */
    @FormUrlEncoded
    @PUT("/masters/me/password")
    void changePasswordMaster(@Query("session_key") String session, @FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Customer form of the password change, with the same split between the query key and the form
     * body.
     */
    @FormUrlEncoded
    @PUT("/customers/me/password")
    void changePasswordCustomer(@Query("session_key") String session, @FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Reloads the signed-in master by session key and parses the answer into a LoginResult, the
     * same type a login answers with.
     */
    @GET("/masters/me")
    void getMeMaster(@Query("session_key") String session, Callback<LoginResult> callback);

    /**
     * Customer form of the same account reload.
     */
    @GET("/customers/me")
    void getMeCustomer(@Query("session_key") String session, Callback<LoginResult> callback);

    /**
     * Updates the master profile from flat form fields; the other putMaster overloads use the same
     * path with a JSON body or with files, and every overload answers with the updated Master.
     */
    @FormUrlEncoded
    @PUT("/masters/me")
    void putMaster(@Query("session_key") String session, @FieldMap Map<String, String> params, Callback<Master> callback);

    /**
     * Same profile update, but the converter writes the JsonObject as the request body, so values
     * can be nested; no form encoding is used.
     */
    @PUT("/masters/me")
    void putMaster(@Query("session_key") String session, @Body JsonObject body, Callback<Master> callback);

    /**
     * Multipart profile update that blocks until the Master comes back. The avatar and cover go as
     * the parts master[avatar] and master[cover], the map's entries as text parts, and a null file
     * leaves its part out.
     */
    @Multipart
    @PUT("/masters/me")
    Master putMaster(@Query("session_key") String session, @Part("master[avatar]") TypedFile avatar,
                     @Part("master[cover]") TypedFile cover, @PartMap Map<String, String> params);

    /**
     * Replaces only the avatar on its own subpath; the map's entries travel as extra text parts
     * next to master[avatar].
     */
    @Multipart
    @PUT("/masters/me/avatar")
    void putMasterAvatar(@Query("session_key") String session, @Part("master[avatar]") TypedFile avatar,
                         @PartMap Map<String, String> params, Callback<Master> callback);

    /**
     * Cover counterpart of the avatar upload, using the part master[cover].
     */
    @Multipart
    @PUT("/masters/me/cover")
    void putMasterCover(@Query("session_key") String session, @Part("master[cover]") TypedFile cover,
                        @PartMap Map<String, String> params, Callback<Master> callback);

    /**
     * Updates the customer profile from a JsonObject body; putCustomer has no form or multipart
     * overload here.
     */
    @PUT("/customers/me")
    void putCustomer(@Query("session_key") String session, @Body JsonObject body, Callback<Customer> callback);

    /**
     * Registers the device token. There is no session argument, so the map is the only source of
     * form data, and the reply is kept as raw JSON.
     */
    @FormUrlEncoded
    @PUT("/masters/me/device_token")
    void putDeviceTokenMaster(@FieldMap Map<String, String> params, Callback<JsonElement> callback);

    /**
     * Customer counterpart of the device token update.
     */
    @FormUrlEncoded
    @PUT("/customers/me/device_token")
    void putDeviceTokenCustomer(@FieldMap Map<String, String> params, Callback<JsonElement> callback);

    /**
     * Sends the phone verification fields from the map; the reply is read as a String.
     */
    @FormUrlEncoded
    @POST("/masters/me/phone_verification")
    void masterVerificationPhone(@FieldMap Map<String, String> params, Callback<String> callback);

    /**
     * Customer counterpart of the phone verification.
     */
    @FormUrlEncoded
    @POST("/customers/me/phone_verification")
    void customerVerificationPhone(@FieldMap Map<String, String> params, Callback<String> callback);

    /**
     * Asks for the verification to be sent again; the reply is a plain Object.
     */
    @FormUrlEncoded
    @POST("/masters/me/phone_verification/resend")
    void masterResendVerificationPhone(@FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Customer counterpart of the resend.
     */
    @FormUrlEncoded
    @POST("/customers/me/phone_verification/resend")
    void customerResendVerificationPhone(@FieldMap Map<String, String> params, Callback<Object> callback);

    /**
     * Lists currencies; the path lies outside /masters and /customers, yet the session key is
     * still sent.
     */
    @GET("/currencies")
    void getCurrencies(@Query("session_key") String session, Callback<ArrayList<Currency>> callback);

    /**
     * Sets the master's currency, with the id as form field currency_id and the key in the query;
     * the key is the second argument here, not the first as in most calls.
     */
    @FormUrlEncoded
    @PUT("/masters/me/currency")
    void setMasterCurrency(@Field("currency_id") int currencyId, @Query("session_key") String session, Callback<Master> callback);

    /**
     * Fetches invite text with every query parameter taken from the map; the answer is left as an
     * untyped Object built by the converter.
     */
    @GET("/masters/me/invite_text")
    void getMasterInviteText(@QueryMap Map<String, String> params, Callback<Object> callback);

    /**
     * Customer counterpart of the invite text request.
     */
    @GET("/customers/me/invite_text")
    void getCustomerInviteText(@QueryMap Map<String, String> params, Callback<Object> callback);

    /**
     * Reads custom settings into a raw HashMap, so the keys and values arrive unchecked.
     */
    @GET("/masters/me/custom_settings")
    void getMasterCustomSettings(@Query("session_key") String session, Callback<HashMap> callback);

    /**
     * Writes custom settings to a master chosen by id rather than by "me"; the whole payload is
     * the single form field data, and this method sends no session key of its own.
     */
    @FormUrlEncoded
    @PUT("/masters/{master_id}/custom_settings")
    void putMasterCustomSettings(@Path("master_id") int masterId, @Field("data") String data, Callback<String> callback);

    /**
     * Reads the signed-in master's settings as a MasterSettings object.
     */
    @GET("/masters/me/settings")
    void getMasterSettings(@Query("session_key") String session, Callback<MasterSettings> callback);

    /**
     * Writes settings for a master addressed by id from the map's form fields; there is no
     * separate session argument, and the reply is the updated MasterSettings.
     */
    @FormUrlEncoded
    @PUT("/masters/{master_id}/settings")
    void putMasterSettings(@Path("master_id") int masterId, @FieldMap Map<String, String> params, Callback<MasterSettings> callback);

    /**
     * Updates prepayment settings with the key in the query and the values as form fields; the
     * answer is a PrepaymentSettings.
     */
    @FormUrlEncoded
    @PUT("/masters/me/prepayment_settings")
    void putPrepaymentSettings(@Query("session_key") String session, @FieldMap Map<String, String> params,
                               Callback<PrepaymentSettings> callback);

    /**
     * Reads the master's paid status into a BradaVel.
     */
    @GET("/masters/me/paid_status")
    void getPaidStatus(@Query("session_key") String session, Callback<BradaVel> callback);

    /**
     * Looks up a postal code: the code fills a path segment, so Retrofit URL-encodes it, and a
     * null code would make request building fail.
     */
    @GET("/zip_codes/{zip_code}")
    void getZipCodeData(@Query("session_key") String session, @Path("zip_code") String zipCode, Callback<ZipCodeData> callback);

    /**
     * Searches places with every query parameter taken from the map; the answer is a list that can
     * hold several matches or none.
     */
    @GET("/places")
    void getPlace(@QueryMap Map<String, String> params, Callback<List<Place>> callback);

    /**
     * Lists the master's places; the filters and the key come from the query map.
     */
    @GET("/masters/me/places")
    void getMasterPlace(@QueryMap Map<String, String> params, Callback<List<Place>> callback);

    /**
     * Customer counterpart of the places list.
     */
    @GET("/customers/me/places")
    void getCustomerPlace(@QueryMap Map<String, String> params, Callback<List<Place>> callback);

    // ---- employees ----

    @GET("/masters/me/employees")
    void getEmployees(@Query("session_key") String session, @Query("paginate") boolean paginate, @Query("page") int page,
                      @Query("per_page") int perPage, Callback<EmployeePaginationResult> callback);

    /**
     * Lists a salon's employees for a customer; the salon id fills the path, and the answer is a
     * plain list of Masters with no paging.
     */
    @GET("/customers/me/salons/{salon_id}/employees")
    void getEmployeesCustomer(@Path("salon_id") int salonId, @Query("session_key") String session, Callback<List<Master>> callback);

    /**
     * Creates an employee from a JsonObject body; the new employee comes back as a Master.
     */
    @POST("/masters/me/employees")
    void postEmployee(@Query("session_key") String session, @Body JsonObject body, Callback<Master> callback);

    /**
     * Attaches an already registered master to the salon; the map supplies all form data, as no
     * other argument is sent.
     */
    @FormUrlEncoded
    @POST("/masters/me/employees/existing")
    void addMasterToSalon(@FieldMap Map<String, String> params, Callback<Master> callback);

    /**
     * Edits an employee from form fields, with the key in the query and kept apart from the map.
     */
    @FormUrlEncoded
    @PUT("/masters/me/employees/{employee_id}")
    void putEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session,
                     @FieldMap Map<String, String> params, Callback<Master> callback);

    /**
     * JSON body form of the employee edit on the same path; Java picks this overload when a
     * JsonObject is passed.
     */
    @PUT("/masters/me/employees/{employee_id}")
    void putEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session,
                     @Body JsonObject body, Callback<Master> callback);

    /**
     * Sets an employee's credentials from form fields; besides the id in the path, the map is the
     * only data sent.
     */
    @FormUrlEncoded
    @PUT("/masters/me/employees/{employee_id}/credentials")
    void saveCredentials(@Path("employee_id") int employeeId, @FieldMap Map<String, String> params, Callback<Master> callback);

    /**
     * Uploads an employee avatar as the single part master[avatar], the same part name the
     * master's own avatar upload uses.
     */
    @Multipart
    @PUT("/masters/me/employees/{employee_id}/avatar")
    void putEmployeeAvatar(@Path("employee_id") int employeeId, @Query("session_key") String session,
                           @Part("master[avatar]") TypedFile avatar, Callback<Master> callback);

    /**
     * Removes an employee by id; the reply is read as a plain Object.
     */
    @DELETE("/masters/me/employees/{employee_id}")
    void deleteEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session, Callback<Object> callback);

    // ---- contacts, customer groups ----

    @GET("/masters/me/contacts")
    void getContactsMaster(@QueryMap Map<String, String> params, Callback<ContactsResult> callback);

    /**
     * Lists the customer's contacts; paging and filters come from the query map, and the answer is
     * a ContactsResult like the master list's.
     */
    @GET("/customers/me/contacts")
    void getContactsCustomer(@QueryMap Map<String, String> params, Callback<ContactsResult> callback);

    /**
     * Master contacts that come from the marketplace, paged through the map's entries.
     */
    @GET("/masters/me/contacts/marketplace")
    void getFromMPContactsMasterWithPagination(@QueryMap Map<String, String> params, Callback<ContactsResult> callback);

    /**
     * Passive contacts, with the same paging through the query map and the same ContactsResult.
     */
    @GET("/masters/me/contacts/passive")
    void getPassiveContactsMasterWithPagination(@QueryMap Map<String, String> params, Callback<ContactsResult> callback);

    /**
     * Counts marketplace contacts; the number arrives as raw JSON for the caller to read.
     */
    @GET("/masters/me/contacts/marketplace/count")
    void getContactsMarketplaceCount(@Query("session_key") String session, Callback<JsonElement> callback);

    /**
     * One contact of the master by id.
     */
    @GET("/masters/me/contacts/{contact_id}")
    void getContactMaster(@Path("contact_id") int contactId, @Query("session_key") String session, Callback<Contact> callback);

    /**
     * Customer counterpart of the single contact request.
     */
    @GET("/customers/me/contacts/{contact_id}")
    void getContactCustomer(@Path("contact_id") int contactId, @Query("session_key") String session, Callback<Contact> callback);

    /**
     * Finds a contact by phone and blocks until the Contact arrives; every query parameter comes
     * from the map, and a failure is thrown as RetrofitError.
     */
    @GET("/masters/me/contacts/by_phone")
    Contact getCustomerByPhone(@QueryMap Map<String, String> params);

    /**
     * Asynchronous counterpart of the phone lookup on the same path.
     */
    @GET("/masters/me/contacts/by_phone")
    void getCustomerByPhone(@QueryMap Map<String, String> params, Callback<Contact> callback);

    /**
     * Creates a contact as a multipart request: the map's entries become text parts and the avatar
     * the part contact[avatar], which is left out when the avatar is null.
     */
    @Multipart
    @POST("/masters/me/contacts")
    void postContact(@PartMap Map<String, String> params, @Part("contact[avatar]") TypedFile avatar, Callback<Contact> callback);

    /**
     * Blocking form of the same multipart contact creation.
     */
    @Multipart
    @POST("/masters/me/contacts")
    Contact postContact(@PartMap Map<String, String> params, @Part("contact[avatar]") TypedFile avatar);

    /**
     * Imports many contacts in one JsonObject body and answers with the list of created contacts.
     */
    @POST("/masters/me/contacts/import")
    void postMultipleCustomerContacts(@Query("session_key") String session, @Body JsonObject body, Callback<List<Contact>> callback);

    /**
     * Blocking multipart contact update, with the same part layout as creation.
     */
    @Multipart
    @PUT("/masters/me/contacts/{contact_id}")
    Contact putContact(@Path("contact_id") int contactId, @PartMap Map<String, String> params, @Part("contact[avatar]") TypedFile avatar);

    /**
     * Blocking JSON contact update: here the map becomes query parameters instead of parts, and
     * the JsonObject is the body.
     */
    @PUT("/masters/me/contacts/{contact_id}")
    Contact putContact(@Path("contact_id") int contactId, @QueryMap Map<String, String> params, @Body JsonObject body);

    /**
     * Asynchronous multipart contact update.
     */
    @Multipart
    @PUT("/masters/me/contacts/{contact_id}")
    void putContact(@Path("contact_id") int contactId, @PartMap Map<String, String> params, @Part("contact[avatar]") TypedFile avatar,
                    Callback<Contact> callback);

    /**
     * Asynchronous JSON contact update, with the map again sent as query parameters.
     */
    @PUT("/masters/me/contacts/{contact_id}")
    void putContact(@Path("contact_id") int contactId, @QueryMap Map<String, String> params, @Body JsonObject body,
                    Callback<Contact> callback);

    /**
     * Deletes a contact and blocks; the raw Response is returned without conversion, so the caller
     * reads the status itself.
     */
    @DELETE("/masters/me/contacts/{contact_id}")
    Response deleteContact(@Path("contact_id") int contactId, @Query("session_key") String session);

    /**
     * Replaces the contact's group membership with the JsonObject body and answers with the
     * updated Contact.
     */
    @PUT("/masters/me/contacts/{contact_id}/groups")
    void updateContactGroups(@Path("contact_id") int contactId, @Query("session_key") String session, @Body JsonObject body,
                             Callback<Contact> callback);

    /**
     * Lists the events of a contact with a master addressed by id, and sends no session key. Both
     * ids are ints, so swapping the contact and master arguments still compiles.
     */
    @GET("/masters/{master_id}/contacts/{contact_id}/events")
    void getMasterEventsByCustomer(@Path("contact_id") int contactId, @Path("master_id") int masterId, Callback<ArrayList<Event>> callback);

    /**
     * Lists customer groups and blocks until they arrive.
     */
    @GET("/masters/me/customer_groups")
    List<CustomerGroup> getCustomerGroups(@Query("session_key") String session);

    /**
     * Creates a customer group from the map's form fields.
     */
    @FormUrlEncoded
    @POST("/masters/me/customer_groups")
    void postContactGroup(@FieldMap Map<String, String> params, Callback<CustomerGroup> callback);

    /**
     * Edits a group by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/customer_groups/{group_id}")
    void putContactGroup(@Path("group_id") int groupId, @FieldMap Map<String, String> params, Callback<CustomerGroup> callback);

    /**
     * Deletes a group; the reply is read as a plain Object.
     */
    @DELETE("/masters/me/customer_groups/{group_id}")
    void deleteContactGroup(@Path("group_id") int groupId, @Query("session_key") String session, Callback<Object> callback);

    /**
     * Replaces the group's contacts with the JsonObject body and answers with the updated group.
     */
    @PUT("/masters/me/customer_groups/{group_id}/contacts")
    void updateGroupContacts(@Path("group_id") int groupId, @Query("session_key") String session, @Body JsonObject body,
                             Callback<CustomerGroup> callback);

    // ---- events (visits) and busy blocks ----

    @GET("/masters/me/events")
    void getEventsMasterPagination(@QueryMap Map<String, String> params, Callback<EventsResult> callback);

    /**
     * Blocking form of the paged master events request; every query parameter comes from the map.
     */
    @GET("/masters/me/events")
    EventsResult getEventsMasterPagination(@QueryMap Map<String, String> params);

    /**
     * Events of several employees: each id in masterIds becomes its own master_ids[] query
     * parameter, next to the map's entries.
     */
    @GET("/masters/me/employees/events")
    void getEventsEmployeePagination(@Query("master_ids[]") ArrayList<Integer> masterIds, @QueryMap Map<String, String> params,
                                     Callback<EventsResult> callback);

    /**
     * Blocking form of the same employee events query.
     */
    @GET("/masters/me/employees/events")
    EventsResult getEventsEmployeePagination(@Query("master_ids[]") ArrayList<Integer> masterIds, @QueryMap Map<String, String> params);

    /**
     * One event by id, asynchronously.
     */
    @GET("/masters/me/events/{event_id}")
    void getEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Same event request, blocking the calling thread.
     */
    @GET("/masters/me/events/{event_id}")
    Event getEventMaster(@Path("event_id") int eventId, @Query("session_key") String session);

    /**
     * Customer counterpart of the single event request.
     */
    @GET("/customers/me/events/{event_id}")
    void getEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Creates an event from a JsonObject body; the answer is the created Event.
     */
    @POST("/masters/me/events")
    void postEventMaster(@Query("session_key") String session, @Body JsonObject body, Callback<Event> callback);

    /**
     * Blocking form of event creation.
     */
    @POST("/masters/me/events")
    Event postEventMaster(@Query("session_key") String session, @Body JsonObject body);

    /**
     * Customer counterpart of event creation.
     */
    @POST("/customers/me/events")
    void postEventCustomer(@Query("session_key") String session, @Body JsonObject body, Callback<Event> callback);

    /**
     * Edits an event by id with a JsonObject body.
     */
    @PUT("/masters/me/events/{event_id}")
    void putEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, @Body JsonObject body,
                        Callback<Event> callback);

    /**
     * Blocking form of the event edit.
     */
    @PUT("/masters/me/events/{event_id}")
    Event putEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, @Body JsonObject body);

    /**
     * Customer counterpart of the event edit.
     */
    @PUT("/customers/me/events/{event_id}")
    void putEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, @Body JsonObject body,
                          Callback<Event> callback);

    /**
     * Posts an event JsonObject to the validate path; the answer arrives as raw JSON for the
     * caller to read.
     */
    @POST("/masters/me/events/validate")
    void validateEvent(@Query("session_key") String session, @Body JsonObject body, Callback<JsonElement> callback);

    /**
     * Accepts an event as master with an empty POST, the id in the path; the answer is the updated
     * Event.
     */
    @POST("/masters/me/events/{event_id}/accept")
    void postAcceptEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Customer counterpart of accepting an event.
     */
    @POST("/customers/me/events/{event_id}/accept")
    void postAcceptEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Rejects an event as master, asynchronously.
     */
    @POST("/masters/me/events/{event_id}/reject")
    void postRejectEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Blocking form of the master rejection.
     */
    @POST("/masters/me/events/{event_id}/reject")
    Event postRejectEventMaster(@Path("event_id") int eventId, @Query("session_key") String session);

    /**
     * Customer counterpart of rejecting an event.
     */
    @POST("/customers/me/events/{event_id}/reject")
    void postRejectEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Cancels an event as master, asynchronously.
     */
    @POST("/masters/me/events/{event_id}/cancel")
    void postCancelEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Blocking form of the master cancellation.
     */
    @POST("/masters/me/events/{event_id}/cancel")
    Event postCancelEventMaster(@Path("event_id") int eventId, @Query("session_key") String session);

    /**
     * Customer counterpart of cancelling an event.
     */
    @POST("/customers/me/events/{event_id}/cancel")
    void postCancelEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Posts to the event's do action as master, with an empty body, and answers with the Event.
     */
    @POST("/masters/me/events/{event_id}/do")
    void postDoEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Customer counterpart of the do action.
     */
    @POST("/customers/me/events/{event_id}/do")
    void postDoEventCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Reads the payment amount of an event; here the key comes before the event id in the argument
     * list.
     */
    @GET("/masters/me/events/{event_id}/payments")
    void getEventPayments(@Query("session_key") String session, @Path("event_id") int eventId, Callback<PaymentAmount> callback);

    /**
     * Creates a busy event from a JsonObject body on its own busy_events path; it is answered as
     * an ordinary Event.
     */
    @POST("/masters/me/busy_events")
    void postEventNonWorkingMaster(@Query("session_key") String session, @Body JsonObject body, Callback<Event> callback);

    /**
     * Blocking form of busy event creation.
     */
    @POST("/masters/me/busy_events")
    Event postEventNonWorkingMaster(@Query("session_key") String session, @Body JsonObject body);

    /**
     * Edits a busy event by id with form fields and blocks; there is no session argument, so the
     * map carries all form data.
     */
    @FormUrlEncoded
    @PUT("/masters/me/busy_events/{event_id}")
    Event putEventNonWorkingMaster(@Path("event_id") int eventId, @FieldMap Map<String, String> params);

    /**
     * Cancels a busy event, asynchronously.
     */
    @POST("/masters/me/busy_events/{event_id}/cancel")
    void postCancelBusyEventMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<Event> callback);

    /**
     * Blocking form of the busy event cancellation.
     */
    @POST("/masters/me/busy_events/{event_id}/cancel")
    Event postCancelBusyEventMaster(@Path("event_id") int eventId, @Query("session_key") String session);

    // ---- reviews ----

    @GET("/masters/me/events/{event_id}/reviews")
    void getEventReviewsMaster(@Path("event_id") int eventId, @Query("session_key") String session, Callback<List<Review>> callback);

    /**
     * Customer counterpart of listing an event's reviews.
     */
    @GET("/customers/me/events/{event_id}/reviews")
    void getEventReviewsCustomer(@Path("event_id") int eventId, @Query("session_key") String session, Callback<List<Review>> callback);

    /**
     * Pages through the reviews of a master addressed by id; page, per_page and paginate go as
     * query parameters, with the ints and the boolean written as text.
     */
    @GET("/masters/{master_id}/reviews")
    void getMasterReviews(@Path("master_id") int masterId, @Query("page") int page, @Query("per_page") int perPage, @Query("paginate") boolean paginate,
                          @Query("session_key") String session, Callback<ReviewPaginationResult> callback);

    /**
     * Posts a Review object that the converter serializes as the JSON body.
     */
    @POST("/customers/me/reviews")
    void postReviewCustomer(@Body Review review, @Query("session_key") String session, Callback<Review> callback);

    /**
     * Edits a customer's review, sending only the two form fields review[body] and review[rating].
     */
    @FormUrlEncoded
    @PUT("/customers/me/reviews/{review_id}")
    void putReviewCustomer(@Path("review_id") int reviewId, @Field("review[body]") String body, @Field("review[rating]") int rating,
                           @Query("session_key") String session, Callback<Review> callback);

    /**
     * Reviews about one contact, listed for the master.
     */
    @GET("/masters/me/contacts/{contact_id}/reviews")
    void getCustomerReviews(@Path("contact_id") int contactId, @Query("session_key") String session, Callback<List<Review>> callback);

    /**
     * Reviews a contact with form fields from the map and the key in the query.
     */
    @FormUrlEncoded
    @POST("/masters/me/contacts/{contact_id}/reviews")
    void postReviewToCustomer(@Path("contact_id") int contactId, @FieldMap Map<String, String> params,
                              @Query("session_key") String session, Callback<Review> callback);

    /**
     * Edits a master's review of a contact; both ids fill the path, and only body and rating are
     * sent.
     */
    @FormUrlEncoded
    @PUT("/masters/me/contacts/{contact_id}/reviews/{review_id}")
    void putReviewToCustomer(@Path("contact_id") int contactId, @Path("review_id") int reviewId, @Field("review[body]") String body,
                             @Field("review[rating]") int rating, @Query("session_key") String session, Callback<Review> callback);

    // ---- schedule: days off, flexible days, work slots, fixed slots ----

    @GET("/masters/me/holidays")
    void getHolidays(@Query("from") String from, @Query("to") String to, @Query("session_key") String session,
                     Callback<Dayoffs> callback);

    /**
     * Days off of one employee between from and to; the strings go as they are, so the caller
     * formats the dates. A Dayoffs answer can be handed to several waiting callbacks through
     * SuccessEvent.
     */
    @GET("/masters/me/employees/{employee_id}/holidays")
    void getHolidaysEmployee(@Path("employee_id") int employeeId, @Query("from") String from, @Query("to") String to,
                             @Query("session_key") String session, Callback<Dayoffs> callback);

    /**
     * Marks one date as a day off through the form field date; the reply is read as a String.
     */
    @FormUrlEncoded
    @POST("/masters/me/holidays")
    void createHoliday(@Field("date") String date, @Query("session_key") String session, Callback<String> callback);

    /**
     * Employee counterpart of adding a day off.
     */
    @FormUrlEncoded
    @POST("/masters/me/employees/{employee_id}/holidays")
    void createHolidayEmployee(@Path("employee_id") int employeeId, @Field("date") String date, @Query("session_key") String session,
                               Callback<String> callback);

    /**
     * Removes a day off; the date fills a path segment and is URL-encoded.
     */
    @DELETE("/masters/me/holidays/{date}")
    void deleteHoliday(@Path("date") String date, @Query("session_key") String session, Callback<String> callback);

    /**
     * Employee counterpart of removing a day off, with two path segments filled.
     */
    @DELETE("/masters/me/employees/{employee_id}/holidays/{date}")
    void deleteHolidayEmployee(@Path("employee_id") int employeeId, @Path("date") String date, @Query("session_key") String session,
                               Callback<String> callback);

    /**
     * Schedule slots in a range; the key is the first argument here, unlike in the holiday calls.
     */
    @GET("/masters/me/schedule")
    void getSchedule(@Query("session_key") String session, @Query("from") String from, @Query("to") String to,
                     Callback<ArrayList<ScheduleSlots>> callback);

    /**
     * Employee counterpart of the schedule request; the key again comes before the employee id.
     */
    @GET("/masters/me/employees/{employee_id}/schedule")
    void getScheduleEmployee(@Query("session_key") String session, @Path("employee_id") int employeeId, @Query("from") String from,
                             @Query("to") String to, Callback<ArrayList<ScheduleSlots>> callback);

    /**
     * Saves schedule data from a JsonObject body; the reply is a plain Object.
     */
    @POST("/masters/me/schedule")
    void postSchedule(@Query("session_key") String session, @Body JsonObject body, Callback<Object> callback);

    /**
     * Employee counterpart of saving the schedule.
     */
    @POST("/masters/me/employees/{employee_id}/schedule")
    void postScheduleEmployee(@Query("session_key") String session, @Path("employee_id") int employeeId, @Body JsonObject body,
                              Callback<Object> callback);

    /**
     * Deletes the schedule for several dates at once: each string in dates becomes its own dates[]
     * query parameter on a DELETE with no body.
     */
    @DELETE("/masters/me/schedule")
    void deleteSchedule(@Query("session_key") String session, @Query("dates[]") List<String> dates, Callback<String> callback);

    /**
     * Employee counterpart of the schedule deletion.
     */
    @DELETE("/masters/me/employees/{employee_id}/schedule")
    void deleteScheduleEmployee(@Query("session_key") String session, @Path("employee_id") int employeeId,
                                @Query("dates[]") List<String> dates, Callback<String> callback);

    /**
     * Fetches a schedule image for a range; with Response as the callback type, Retrofit hands
     * over the raw response unconverted, and the caller reads its body itself.
     */
    @GET("/masters/me/schedule_image")
    void getMasterScheduleImageForPeriod(@Query("from") String from, @Query("to") String to, @Query("session_key") String session,
                                         Callback<Response> callback);

    /**
     * Employee counterpart of the schedule image request.
     */
    @GET("/masters/me/employees/{employee_id}/schedule_image")
    void getEmployeeScheduleImageForPeriod(@Path("employee_id") int employeeId, @Query("from") String from, @Query("to") String to,
                                           @Query("session_key") String session, Callback<Response> callback);

    /**
     * Reads the master's work slots.
     */
    @GET("/masters/me/work_slots")
    void getWorkSlots(@Query("session_key") String session, Callback<WorkSlots> callback);

    /**
     * Employee counterpart of reading work slots.
     */
    @GET("/masters/me/employees/{employee_id}/work_slots")
    void getWorkSlotsEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session, Callback<WorkSlots> callback);

    /**
     * Posts work slots as a JsonObject body and answers with the stored WorkSlots.
     */
    @POST("/masters/me/work_slots")
    void postWorkSlots(@Query("session_key") String session, @Body JsonObject body, Callback<WorkSlots> callback);

    /**
     * Employee counterpart of posting work slots.
     */
    @POST("/masters/me/employees/{employee_id}/work_slots")
    void postWorkSlotsEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session, @Body JsonObject body,
                               Callback<WorkSlots> callback);

    /**
     * Reads the master's fixed slots.
     */
    @GET("/masters/me/fixed_slots")
    void getFixedSlots(@Query("session_key") String session, Callback<FixedSlots> callback);

    /**
     * Employee counterpart of reading fixed slots.
     */
    @GET("/masters/me/employees/{employee_id}/fixed_slots")
    void getFixedSlotsEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session, Callback<FixedSlots> callback);

    /**
     * Writes fixed slots with a PUT and a JsonObject body.
     */
    @PUT("/masters/me/fixed_slots")
    void putFixedSlots(@Query("session_key") String session, @Body JsonObject body, Callback<FixedSlots> callback);

    /**
     * Employee counterpart of writing fixed slots.
     */
    @PUT("/masters/me/employees/{employee_id}/fixed_slots")
    void putFixedSlotsEmployee(@Path("employee_id") int employeeId, @Query("session_key") String session, @Body JsonObject body,
                               Callback<FixedSlots> callback);

    // ---- free slots and available days ----

    @GET("/masters/me/free_slots")
    void getFreeSlotsMaster(@Query("date") String date, @Query("session_key") String session, Callback<ArrayList<Integer>> callback);

    /**
     * Free slots of a master addressed by id, with every query parameter from the map; the other
     * overload uses "me" with a date and a key.
     */
    @GET("/masters/{master_id}/free_slots")
    void getFreeSlotsMaster(@Path("master_id") int masterId, @QueryMap Map<String, String> params, Callback<ArrayList<Integer>> callback);

    /**
     * Free slots of one employee for a single date, answered as a list of Integers.
     */
    @GET("/masters/me/employees/{employee_id}/free_slots")
    void getFreeSlotsEmployee(@Path("employee_id") int employeeId, @Query("date") String date, @Query("session_key") String session,
                              Callback<ArrayList<Integer>> callback);

    /**
     * Same path, with a master_id query parameter added and the rest taken from the map.
     */
    @GET("/masters/me/employees/{employee_id}/free_slots")
    void getFreeSlotsEmployee(@Path("employee_id") int employeeId, @Query("master_id") int masterId,
                              @QueryMap Map<String, String> params, Callback<ArrayList<Integer>> callback);

    /**
     * Free slots for a period, grouped by day: the converter turns each key of the answer into a
     * Date that maps to a list of Integers.
     */
    @GET("/masters/me/free_slots_by_duration")
    void getFreeSlotsMasterByDurationForPeriod(@QueryMap Map<String, String> params, Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Same by-duration query for a master addressed by id.
     */
    @GET("/masters/{master_id}/free_slots_by_duration")
    void getFreeSlotsMasterByDurationForPeriod(@Path("master_id") int masterId, @QueryMap Map<String, String> params,
                                               Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Employee counterpart of the by-duration query.
     */
    @GET("/masters/me/employees/{employee_id}/free_slots_by_duration")
    void getFreeSlotsEmployeeByDurationForPeriod(@Path("employee_id") int employeeId, @QueryMap Map<String, String> params,
                                                 Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Employee by-duration query with an extra master_id query parameter.
     */
    @GET("/masters/me/employees/{employee_id}/free_slots_by_duration")
    void getFreeSlotsEmployeeByDurationForPeriod(@Path("employee_id") int employeeId, @Query("master_id") int masterId,
                                                 @QueryMap Map<String, String> params, Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Public slots for a period, keyed by Date in the same way as the free slots.
     */
    @GET("/masters/me/public_slots")
    void getPublicSlotsMasterByDurationForPeriod(@QueryMap Map<String, String> params, Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Employee counterpart of the public slots query.
     */
    @GET("/masters/me/employees/{employee_id}/public_slots")
    void getPublicSlotsEmployeeByDurationForPeriod(@Path("employee_id") int employeeId, @QueryMap Map<String, String> params,
                                                   Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Detailed slots in a range, keyed by Date, each holding a list of MasterSlot; master_id is a
     * query parameter even though the path uses "me".
     */
    @GET("/masters/me/detailed_slots")
    void getMasterDetailedSlots(@Query("master_id") int masterId, @Query("from") String from, @Query("to") String to,
                                @Query("session_key") String session, Callback<Map<Date, ArrayList<MasterSlot>>> callback);

    /**
     * Employee counterpart of the detailed slots query, with master_id still sent in the query.
     */
    @GET("/masters/me/employees/{employee_id}/detailed_slots")
    void getEmployeeDetailedSlots(@Path("employee_id") int employeeId, @Query("master_id") int masterId, @Query("from") String from,
                                  @Query("to") String to, @Query("session_key") String session,
                                  Callback<Map<Date, ArrayList<MasterSlot>>> callback);

    /**
     * Available days as a map from String keys to Booleans, with the parameters taken from the
     * query map.
     */
    @GET("/masters/me/available_days")
    void getAvailableDaysMaster(@QueryMap Map<String, String> params, Callback<HashMap<String, Boolean>> callback);

    /**
     * Employee counterpart of the available days query.
     */
    @GET("/masters/me/employees/{employee_id}/available_days")
    void getAvailableDaysEmployee(@Path("employee_id") int employeeId, @QueryMap Map<String, String> params,
                                  Callback<HashMap<String, Boolean>> callback);

    /**
     * Customer view of a master's available days; duration is a float and is written in Java's
     * decimal text.
     */
    @GET("/customers/me/masters/{master_id}/available_days")
    void getAvailableDaysCustomer(@Path("master_id") int masterId, @Query("from") String from, @Query("to") String to,
                                  @Query("duration") float duration, @Query("session_key") String session,
                                  Callback<HashMap<String, Boolean>> callback);

    /**
     * Free slots of a master for a customer on one date: ignoreEventIds becomes repeated
     * ignore_event_ids[] parameters, and time_zone goes as a plain string.
     */
    @GET("/customers/me/masters/{master_id}/free_slots")
    void getFreeSlotsCustomerByDuration(@Path("master_id") int masterId, @Query("ignore_event_ids[]") ArrayList<Integer> ignoreEventIds,
                                        @Query("date") String date, @Query("duration") float duration,
                                        @Query("time_zone") String timeZone, @Query("session_key") String session,
                                        Callback<ArrayList<Integer>> callback);

    /**
     * Period form of the customer slot search, keyed by Date; ignored events and services are each
     * sent as repeated array parameters.
     */
    @GET("/customers/me/masters/{master_id}/free_slots_by_duration")
    void getFreeSlotsCustomerByDurationForPeriod(@Path("master_id") int masterId, @Query("from") String from, @Query("to") String to,
                                                 @Query("duration") float duration, @Query("session_key") String session,
                                                 @Query("ignore_event_ids[]") ArrayList<Integer> ignoreEventIds,
                                                 @Query("service_ids[]") ArrayList<Integer> serviceIds,
                                                 Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Same period search, addressed by service id instead of by master.
     */
    @GET("/customers/me/services/{service_id}/free_slots_by_duration")
    void getFreeSlotsCustomerMasterByDurationForPeriod(@Path("service_id") int serviceId, @Query("from") String from,
                                                       @Query("to") String to, @Query("duration") float duration,
                                                       @Query("session_key") String session,
                                                       @Query("ignore_event_ids[]") ArrayList<Integer> ignoreEventIds,
                                                       @Query("service_ids[]") ArrayList<Integer> serviceIds,
                                                       Callback<Map<Date, ArrayList<Integer>>> callback);

    /**
     * Same period search, addressed by employee id.
     */
    @GET("/customers/me/employees/{employee_id}/free_slots_by_duration")
    void getFreeSlotsCustomerEmployeeByDurationForPeriod(@Path("employee_id") int employeeId, @Query("from") String from,
                                                         @Query("to") String to, @Query("duration") float duration,
                                                         @Query("session_key") String session,
                                                         @Query("ignore_event_ids[]") ArrayList<Integer> ignoreEventIds,
                                                         @Query("service_ids[]") ArrayList<Integer> serviceIds,
                                                         Callback<Map<Date, ArrayList<Integer>>> callback);

    // ---- services, professions, gallery ----

    @GET("/master_kinds")
    void getMasterKinds(Callback<List<MasterKind>> callback);

    /**
     * Same master kinds request with the session key; Java picks this overload when a key is
     * passed.
     */
    @GET("/master_kinds")
    void getMasterKinds(@Query("session_key") String session, Callback<List<MasterKind>> callback);

    /**
     * Lists professions grouped into ProfGroup entries.
     */
    @GET("/master_kinds/groups")
    void getMasterKindsGroups(@Query("session_key") String session, Callback<List<ProfGroup>> callback);

    /**
     * Creates a service: the map's entries become query parameters and the JsonObject the body.
     */
    @POST("/masters/me/services")
    void postService(@QueryMap Map<String, String> params, @Body JsonObject body, Callback<Service> callback);

    /**
     * Blocking form of service creation.
     */
    @POST("/masters/me/services")
    Service postService(@QueryMap Map<String, String> params, @Body JsonObject body);

    /**
     * Edits a service by id, asynchronously, with the same split of query map and body.
     */
    @PUT("/masters/me/services/{service_id}")
    void putService(@Path("service_id") int serviceId, @QueryMap Map<String, String> params, @Body JsonObject body,
                    Callback<Service> callback);

    /**
     * Blocking form of the service edit.
     */
    @PUT("/masters/me/services/{service_id}")
    Service putService(@Path("service_id") int serviceId, @QueryMap Map<String, String> params, @Body JsonObject body);

    /**
     * Deletes a service and blocks, returning the raw Response unconverted.
     */
    @DELETE("/masters/me/services/{service_id}")
    Response deleteService(@Path("service_id") int serviceId, @QueryMap Map<String, String> params);

    /**
     * Asynchronous delete on the same path as deleteService; the reply is a plain Object.
     */
    @DELETE("/masters/me/services/{service_id}")
    void deleteServices(@Path("service_id") int serviceId, @QueryMap Map<String, String> params, Callback<Object> callback);

    /**
     * Services without a description, as an Observable that sends its request on subscription.
     */
    @GET("/masters/me/services/without_description")
    Observable<List<Service>> getServicesNoDescription(@QueryMap Map<String, String> params);

    /**
     * Services without a master kind, also as an Observable.
     */
    @GET("/masters/me/services/without_master_kind")
    Observable<List<Service>> getServicesNoMasterKind(@QueryMap Map<String, String> params);

    /**
     * Services without a standard name, also as an Observable.
     */
    @GET("/masters/me/services/without_standard_name")
    Observable<List<Service>> getServicesNoStandard(@QueryMap Map<String, String> params);

    /**
     * Gallery of a master addressed by id, with parameters from the query map.
     */
    @GET("/masters/{master_id}/gallery")
    void getMasterGallery(@Path("master_id") int masterId, @QueryMap Map<String, String> params, Callback<ArrayList<Photo>> callback);

    /**
     * Uploads one photo as the part photo, with the map's entries as text parts; the answer is a
     * Photo.
     */
    @Multipart
    @POST("/masters/me/gallery")
    void postMasterGallery(@PartMap Map<String, String> params, @Part("photo") TypedFile photo, Callback<Photo> callback);

    /**
     * Deletes a gallery photo; the map supplies the query parameters.
     */
    @DELETE("/masters/me/gallery/{photo_id}")
    void deleteMasterGallery(@Path("photo_id") int photoId, @QueryMap Map<String, String> params, Callback<Object> callback);

    /**
     * Uploads an image to the /images path as the part image, and is also answered with a Photo.
     */
    @Multipart
    @POST("/images")
    void postImage(@PartMap Map<String, String> params, @Part("image") TypedFile image, Callback<Photo> callback);

    // ---- discounts, loyalty, marketplace, partner offers ----

    @GET("/masters/me/discounts")
    void getDiscounts(@Query("session_key") String session, Callback<List<Discount>> callback);

    /**
     * Creates a discount as multipart: the photo, the description as its own text part and the
     * map's JsonElement values as further parts; a null photo leaves its part out.
     */
    @Multipart
    @POST("/masters/me/discounts")
    void postDiscountWithPhoto(@Query("session_key") String session, @Part("discount[photo]") TypedFile photo,
                               @Part("discount[description]") String description, @PartMap Map<String, JsonElement> params,
                               Callback<Discount> callback);

    /**
     * Edits a discount by id with the same part layout as creation.
     */
    @Multipart
    @PUT("/masters/me/discounts/{discount_id}")
    void putDiscountWithPhoto(@Query("session_key") String session, @Path("discount_id") int discountId,
                              @Part("discount[photo]") TypedFile photo, @Part("discount[description]") String description,
                              @PartMap Map<String, JsonElement> params, Callback<Discount> callback);

    /**
     * Deletes a discount; the reply is typed as a Discount.
     */
    @DELETE("/masters/me/discounts/{discount_id}")
    void deleteDiscount(@Path("discount_id") int discountId, @Query("session_key") String session, Callback<Discount> callback);

    /**
     * Lists the master's loyalty steps.
     */
    @GET("/masters/me/loyalty_steps")
    void getMasterLoyaltySteps(@Query("session_key") String session, Callback<List<LoyaltyProgramStep>> callback);

    /**
     * Adds a loyalty step from two int form fields, events_count and discount.
     */
    @FormUrlEncoded
    @POST("/masters/me/loyalty_steps")
    void postMasterLoyaltySteps(@Query("session_key") String session, @Field("events_count") int eventsCount,
                                @Field("discount") int discount, Callback<LoyaltyProgramStep> callback);

    /**
     * Edits a step by id with the same two form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/loyalty_steps/{step_id}")
    void putMasterLoyaltySteps(@Query("session_key") String session, @Path("step_id") int stepId, @Field("events_count") int eventsCount,
                               @Field("discount") int discount, Callback<LoyaltyProgramStep> callback);

    /**
     * Deletes a loyalty step by id.
     */
    @DELETE("/masters/me/loyalty_steps/{step_id}")
    void deleteMasterLoyaltySteps(@Query("session_key") String session, @Path("step_id") int stepId,
                                  Callback<LoyaltyProgramStep> callback);

    /**
     * Marketplace status; the two booleans go as with_recommendations and with_status, written as
     * "true" or "false".
     */
    @GET("/masters/me/marketplace")
    void getMarketplaceStatus(@Query("session_key") String session, @Query("with_recommendations") boolean withRecommendations,
                              @Query("with_status") boolean withStatus, Callback<MPRecommendations> callback);

    /**
     * Sends a marketplace request with a single comment form field; the answer is raw JSON.
     */
    @FormUrlEncoded
    @POST("/masters/me/marketplace/request")
    void postMasterMarketplaceRequest(@Query("session_key") String session, @Field("comment") String comment,
                                      Callback<JsonElement> callback);

    /**
     * Hides the master on the marketplace with an empty POST.
     */
    @POST("/masters/me/marketplace/hide")
    void postMasterMarketplaceHide(@Query("session_key") String session, Callback<JsonElement> callback);

    /**
     * Reverse of the hide call, also an empty POST.
     */
    @POST("/masters/me/marketplace/unhide")
    void postMasterMarketplaceUnhide(@Query("session_key") String session, Callback<JsonElement> callback);

    /**
     * Partner offers as a flat list; getTelleTixPagination requests the same path and differs only
     * in parsing a PartnerOfferPagination.
     */
    @GET("/masters/me/partner_offers")
    void getTelleTix(@QueryMap Map<String, String> params, Callback<ArrayList<PartnerOffer>> callback);

    /**
     * Paged variant of the partner offers request.
     */
    @GET("/masters/me/partner_offers")
    void getTelleTixPagination(@QueryMap Map<String, String> params, Callback<PartnerOfferPagination> callback);

    /**
     * Marks an offer as read with an empty POST; the reply is read as a String.
     */
    @POST("/masters/me/partner_offers/{offer_id}/read")
    void postOfferIsRead(@Query("session_key") String session, @Path("offer_id") int offerId, Callback<String> callback);

    /**
     * Requests an offer's promocode; the answer is raw JSON.
     */
    @POST("/masters/me/partner_offers/{offer_id}/promocode")
    void postOfferPromocode(@Query("session_key") String session, @Path("offer_id") int offerId, Callback<JsonElement> callback);

    // ---- payments ----

    @GET("/masters/me/payment_methods")
    void getPaymentMethods(@Query("session_key") String session, Callback<List<PaymentMethod>> callback);

    /**
     * Customer counterpart of listing payment methods.
     */
    @GET("/customers/me/payment_methods")
    void getPaymentMethodsCustomer(@Query("session_key") String session, Callback<List<PaymentMethod>> callback);

    /**
     * Posts to the card_link action; the answer is raw JSON for the caller to read.
     */
    @POST("/masters/me/payment_methods/card_link")
    void addCardLink(@Query("session_key") String session, Callback<JsonElement> callback);

    /**
     * Customer counterpart of the card link request.
     */
    @POST("/customers/me/payment_methods/card_link")
    void addCardLinkCustomer(@Query("session_key") String session, Callback<JsonElement> callback);

    /**
     * Deletes a payment method by id; the key is the first argument.
     */
    @DELETE("/masters/me/payment_methods/{payment_method_id}")
    void deletePaymentMethod(@Query("session_key") String session, @Path("payment_method_id") int paymentMethodId,
                             Callback<Object> callback);

    /**
     * Customer counterpart of deleting a payment method.
     */
    @DELETE("/customers/me/payment_methods/{payment_method_id}")
    void deletePaymentMethodCustomer(@Query("session_key") String session, @Path("payment_method_id") int paymentMethodId,
                                     Callback<Object> callback);

    /**
     * Pages payments in a from..to range; paginate, page and per_page each go as their own query
     * parameter.
     */
    @GET("/masters/me/payments")
    void getPaymentsPagination(@Query("session_key") String session, @Query("paginate") boolean paginate, @Query("page") int page,
                               @Query("per_page") int perPage, @Query("from") String from, @Query("to") String to,
                               Callback<PaymentPaginationResult> callback);

    /**
     * Customer counterpart of the paged payments request.
     */
    @GET("/customers/me/payments")
    void getPaymentsPaginationCustomer(@Query("session_key") String session, @Query("paginate") boolean paginate,
                                       @Query("page") int page, @Query("per_page") int perPage, @Query("from") String from,
                                       @Query("to") String to, Callback<PaymentPaginationResult> callback);

    /**
     * Lists saving accounts; the element type is written with its full package name.
     */
    @GET("/masters/me/saving_accounts")
    void getSavingAccounts(@Query("session_key") String session, Callback<List<ru.dalvetix.model.SavingAccount>> callback);

    /**
     * Commission for a withdrawal, with the account id and the int amount sent as query
     * parameters.
     */
    @GET("/masters/me/withdrawals/commission")
    void getWithdrawCommission(@Query("session_key") String session, @Query("saving_account_id") int savingAccountId,
                               @Query("amount") int amount, Callback<WithdrawCommission> callback);

    /**
     * Withdraws an amount, sending the same two values as the commission query but as form fields
     * of a POST; the answer is raw JSON.
     */
    @FormUrlEncoded
    @POST("/masters/me/withdrawals")
    void chargeAmountFromAccount(@Query("session_key") String session, @Field("saving_account_id") int savingAccountId,
                                 @Field("amount") int amount, Callback<JsonElement> callback);

    // ---- expenses ----

    @GET("/masters/me/expenses")
    List<Consume> getExpenses(@Query("session_key") String session, @Query("paginate") boolean paginate, @Query("page") int page,
                              @Query("per_page") int perPage, @Query("from") String from, @Query("to") String to);

    /**
     * Creates an expense with a photo as the part expense[photo] and blocks; the map's entries
     * become text parts.
     */
    @Multipart
    @POST("/masters/me/expenses")
    Consume postExpanse(@PartMap Map<String, String> params, @Part("expense[photo]") TypedFile photo);

    /**
     * Form-encoded expense creation without a photo; Java picks this overload when only a map is
     * given.
     */
    @FormUrlEncoded
    @POST("/masters/me/expenses")
    Consume postExpanse(@FieldMap Map<String, String> params);

    /**
     * Multipart edit of an expense by id, with the photo part.
     */
    @Multipart
    @PUT("/masters/me/expenses/{expense_id}")
    Consume putExpense(@Path("expense_id") int expenseId, @PartMap Map<String, String> params, @Part("expense[photo]") TypedFile photo);

    /**
     * Form-encoded edit of an expense by id, without a photo.
     */
    @FormUrlEncoded
    @PUT("/masters/me/expenses/{expense_id}")
    Consume putExpense(@Path("expense_id") int expenseId, @FieldMap Map<String, String> params);

    /**
     * Deletes an expense and blocks, returning the raw Response.
     */
    @DELETE("/masters/me/expenses/{expense_id}")
    Response deleteExpense(@Path("expense_id") int expenseId, @Query("session_key") String session);

    /**
     * Lists expense categories and blocks until they arrive.
     */
    @GET("/masters/me/expense_categories")
    List<Category> getExpenseCategories(@Query("session_key") String session);

    /**
     * Creates an expense category from form fields.
     */
    @FormUrlEncoded
    @POST("/masters/me/expense_categories")
    void postExpenseCategory(@FieldMap Map<String, String> params, Callback<Category> callback);

    /**
     * Edits a category by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/expense_categories/{category_id}")
    void putExpenseCategory(@Path("category_id") int categoryId, @FieldMap Map<String, String> params, Callback<Category> callback);

    /**
     * Deletes a category; the reply is a plain Object.
     */
    @DELETE("/masters/me/expense_categories/{category_id}")
    void deleteExpenseCategory(@Path("category_id") int categoryId, @Query("session_key") String session, Callback<Object> callback);

    // ---- SMS, marketing ----

    @GET("/masters/me/sms_settings")
    void getMasterSmsSettings(@Query("session_key") String session, Callback<SmsSettings> callback);

    /**
     * One reminder setting, chosen by an int period in the path.
     */
    @GET("/masters/me/sms_settings/remind_start/{period}")
    void getSmsSetting(@Path("period") int period, @Query("session_key") String session, Callback<SmsSetting> callback);

    /**
     * Sets the period as a single int form field; the reply is a plain Object.
     */
    @FormUrlEncoded
    @PUT("/masters/me/sms_settings/period")
    void putSmsPeriod(@Query("session_key") String session, @Field("period") int period, Callback<Object> callback);

    /**
     * Writes reminder settings from the map's form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/sms_settings/remind_start")
    void putSmsNotificationSettings(@Query("session_key") String session, @FieldMap Map<String, String> params,
                                    Callback<SmsSetting> callback);

    /**
     * Deletes a reminder setting; a DELETE carries no body here, so its parameters travel in the
     * query map.
     */
    @DELETE("/masters/me/sms_settings/remind_start")
    void deleteSmsNotificationSettings(@Query("session_key") String session, @QueryMap Map<String, String> params,
                                       Callback<SmsSetting> callback);

    /**
     * Lists SMS dispatches.
     */
    @GET("/masters/me/sms_dispatches")
    void getSmsDispatchList(@Query("session_key") String session, Callback<List<SmsDispatch>> callback);

    /**
     * Creates a dispatch from a JsonObject body.
     */
    @POST("/masters/me/sms_dispatches")
    void postSmsDispatch(@Query("session_key") String session, @Body JsonObject body, Callback<SmsDispatch> callback);

    /**
     * Edits a dispatch by id with a JsonObject body.
     */
    @PUT("/masters/me/sms_dispatches/{dispatch_id}")
    void putSmsDispatch(@Path("dispatch_id") int dispatchId, @Query("session_key") String session, @Body JsonObject body,
                        Callback<SmsDispatch> callback);

    /**
     * Deletes a dispatch; the reply is typed as an SmsDispatch.
     */
    @DELETE("/masters/me/sms_dispatches/{dispatch_id}")
    void deleteSmsDispatch(@Path("dispatch_id") int dispatchId, @Query("session_key") String session, Callback<SmsDispatch> callback);

    /**
     * Pages marketing templates: the map's entries plus each string of types as its own types[]
     * parameter.
     */
    @GET("/masters/me/marketing_templates")
    void getMarketingTemplates(@QueryMap Map<String, String> params, @Query("types[]") List<String> types,
                               Callback<MarketingTemplatePagination> callback);

    /**
     * Default templates, with parameters from the map.
     */
    @GET("/masters/me/marketing_templates/defaults")
    void getMarketingDefaultTemplates(@QueryMap Map<String, String> params, Callback<MarketingTemplates> callback);

    /**
     * Creates a TemplateSet that the converter serializes as the body.
     */
    @POST("/masters/me/marketing_templates")
    void postMarketingTemplate(@Body MarketingTemplates.TemplateSet templateSet, @Query("session_key") String session,
                               Callback<MarketingTemplates.TemplateSet> callback);

    /**
     * Edits a template set addressed by the String date_event_id in the path.
     */
    @PUT("/masters/me/marketing_templates/{date_event_id}")
    void putMarketingTemplate(@Path("date_event_id") String dateEventId, @Body MarketingTemplates.TemplateSet templateSet,
                              @Query("session_key") String session, Callback<MarketingTemplates.TemplateSet> callback);

    /**
     * Deletes a template set; the reply is read as a String.
     */
    @DELETE("/masters/me/marketing_templates/{date_event_id}")
    void deleteMarketingTemplate(@Path("date_event_id") String dateEventId, @Query("session_key") String session,
                                 Callback<String> callback);

    /**
     * Date events filtered by the repeated types[] parameters and by updated_at_from; a null
     * updatedAtFrom is left out of the query.
     */
    @GET("/masters/me/date_events")
    void getMarketingEvents(@QueryMap Map<String, String> params, @Query("types[]") List<String> types,
                            @Query("updated_at_from") String updatedAtFrom, Callback<DateEvents> callback);

    /**
     * Creates a DateEvent from an object serialized as the JSON body.
     */
    @POST("/masters/me/date_events")
    void postDateEvent(@Body DateEvent dateEvent, @Query("session_key") String session, Callback<DateEvent> callback);

    /**
     * Edits a DateEvent addressed by its String id.
     */
    @PUT("/masters/me/date_events/{date_event_id}")
    void putDateEvent(@Path("date_event_id") String dateEventId, @Body DateEvent dateEvent, @Query("session_key") String session,
                      Callback<DateEvent> callback);

    /**
     * Deletes a DateEvent; the reply is read as a String.
     */
    @DELETE("/masters/me/date_events/{date_event_id}")
    void deleteDateEvent(@Path("date_event_id") String dateEventId, @Query("session_key") String session, Callback<String> callback);

    // ---- chat ----

    @GET("/masters/me/conversations")
    void getConversations(@Query("session_key") String session, @Query("page") int page, Callback<ConversationPagination> callback);

    /**
     * Customer counterpart of the paged conversation list.
     */
    @GET("/customers/me/conversations")
    void getConversationsCustomer(@Query("session_key") String session, @Query("page") int page,
                                  Callback<ConversationPagination> callback);

    /**
     * One conversation; conversation ids are Strings here, unlike the int ids of most other paths.
     */
    @GET("/masters/me/conversations/{conversation_id}")
    void getConversation(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                         Callback<Conversation> callback);

    /**
     * Blocking form of the conversation request.
     */
    @GET("/masters/me/conversations/{conversation_id}")
    Conversation getConversation(@Query("session_key") String session, @Path("conversation_id") String conversationId);

    /**
     * Customer counterpart of the conversation request.
     */
    @GET("/customers/me/conversations/{conversation_id}")
    void getConversationCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                 Callback<Conversation> callback);

    /**
     * Blocking customer form of the conversation request.
     */
    @GET("/customers/me/conversations/{conversation_id}")
    Conversation getConversationCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId);

    /**
     * Conversation with a given user, addressed by a String user id.
     */
    @GET("/masters/me/conversations/with/{user_id}")
    void getChatWithUser(@Query("session_key") String session, @Path("user_id") String userId, Callback<Conversation> callback);

    /**
     * Customer counterpart of the conversation with a user.
     */
    @GET("/customers/me/conversations/with/{user_id}")
    void getChatWithUserCustomer(@Query("session_key") String session, @Path("user_id") String userId, Callback<Conversation> callback);

    /**
     * A page of messages; page and per_page are Strings here and are sent as given.
     */
    @GET("/masters/me/conversations/{conversation_id}/messages")
    void getConversationMessages(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                 @Query("page") String page, @Query("per_page") String perPage,
                                 Callback<ArrayList<ChatMessage>> callback);

    /**
     * Customer counterpart of the message page.
     */
    @GET("/customers/me/conversations/{conversation_id}/messages")
    void getConversationMessagesCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                         @Query("page") String page, @Query("per_page") String perPage,
                                         Callback<ArrayList<ChatMessage>> callback);

    /**
     * Posts message_id as a form field to the conversation's read action.
     */
    @FormUrlEncoded
    @POST("/masters/me/conversations/{conversation_id}/read")
    void markMessagesRead(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                          @Field("message_id") String messageId, Callback<Object> callback);

    /**
     * Customer counterpart of the read action.
     */
    @FormUrlEncoded
    @POST("/customers/me/conversations/{conversation_id}/read")
    void markMessagesReadCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                  @Field("message_id") String messageId, Callback<Object> callback);

    /**
     * Sends a text message as the form field text.
     */
    @FormUrlEncoded
    @POST("/masters/me/conversations/{conversation_id}/messages")
    void postMessageToConversation(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                   @Field("text") String text, Callback<ChatMessage> callback);

    /**
     * Multipart form of sending, on the same path, with text and an attachment part; Java picks
     * this overload when a file is passed.
     */
    @Multipart
    @POST("/masters/me/conversations/{conversation_id}/messages")
    void postMessageToConversation(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                   @Part("text") String text, @Part("attachment") TypedFile attachment, Callback<ChatMessage> callback);

    /**
     * Customer counterpart of sending a text message.
     */
    @FormUrlEncoded
    @POST("/customers/me/conversations/{conversation_id}/messages")
    void postMessageToConversationCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                           @Field("text") String text, Callback<ChatMessage> callback);

    /**
     * Customer counterpart of sending with an attachment.
     */
    @Multipart
    @POST("/customers/me/conversations/{conversation_id}/messages")
    void postMessageToConversationCustomer(@Query("session_key") String session, @Path("conversation_id") String conversationId,
                                           @Part("text") String text, @Part("attachment") TypedFile attachment,
                                           Callback<ChatMessage> callback);

    /**
     * Sends a message to a recipient id, with no conversation id in the path.
     */
    @FormUrlEncoded
    @POST("/masters/me/messages")
    void postMessageToRecipient(@Query("session_key") String session, @Field("recipient_id") String recipientId,
                                @Field("text") String text, Callback<ChatMessage> callback);

    /**
     * Multipart form of sending to a recipient, with an attachment part.
     */
    @Multipart
    @POST("/masters/me/messages")
    void postMessageToRecipient(@Query("session_key") String session, @Part("recipient_id") String recipientId,
                                @Part("text") String text, @Part("attachment") TypedFile attachment, Callback<ChatMessage> callback);

    /**
     * Customer counterpart of sending to a recipient.
     */
    @FormUrlEncoded
    @POST("/customers/me/messages")
    void postMessageToRecipientCustomer(@Query("session_key") String session, @Field("recipient_id") String recipientId,
                                        @Field("text") String text, Callback<ChatMessage> callback);

    /**
     * Customer counterpart of sending to a recipient with an attachment.
     */
    @Multipart
    @POST("/customers/me/messages")
    void postMessageToRecipientCustomer(@Query("session_key") String session, @Part("recipient_id") String recipientId,
                                        @Part("text") String text, @Part("attachment") TypedFile attachment,
                                        Callback<ChatMessage> callback);

    // ---- notifications ----

    @GET("/masters/me/notifications")
    void getNotificationsMaster(@Query("page") int page, @Query("session_key") String session, Callback<NotificationsResult> callback);

    /**
     * Blocking form of the paged master notifications request.
     */
    @GET("/masters/me/notifications")
    NotificationsResult getNotificationsMaster(@Query("page") int page, @Query("session_key") String session);

    /**
     * Customer counterpart of the notifications page.
     */
    @GET("/customers/me/notifications")
    void getNotificationsCustomer(@Query("page") int page, @Query("session_key") String session, Callback<NotificationsResult> callback);

    /**
     * Marks one notification as read with an empty POST.
     */
    @POST("/masters/me/notifications/{notification_id}/read")
    void postNotificationReadMaster(@Path("notification_id") int notificationId, @Query("session_key") String session,
                                    Callback<Object> callback);

    /**
     * Customer counterpart of marking a notification read.
     */
    @POST("/customers/me/notifications/{notification_id}/read")
    void postNotificationReadCustomer(@Path("notification_id") int notificationId, @Query("session_key") String session,
                                      Callback<Object> callback);

    /**
     * Marks every notification as read; the reply is read as a String.
     */
    @POST("/masters/me/notifications/read_all")
    void readAllNotifications(@Query("session_key") String session, Callback<String> callback);

    // ---- reports ----

    @GET("/masters/me/reports/general")
    void getGeneralReportForPeriod(@QueryMap Map<String, String> params, Callback<JsonElement> callback);

    /**
     * Income report; master_ids is one String query parameter here, not a repeated array as in the
     * visits report, so the caller builds its text.
     */
    @GET("/masters/me/reports/incomes")
    void getIncomesForPeriod(@QueryMap Map<String, String> params, @Query("master_ids") String masterIds,
                             Callback<ReportIncomesResult> callback);

    /**
     * Income by service category: each category id becomes a repeated category_ids[] parameter,
     * and the answer is raw JSON.
     */
    @GET("/masters/me/reports/income_by_service")
    void getIncomeByServiceCategory(@Query("session_key") String session, @Query("from") String from, @Query("to") String to,
                                    @Query("category_ids[]") ArrayList<Integer> categoryIds, Callback<JsonElement> callback);

    /**
     * Profit report, with parameters from the query map.
     */
    @GET("/masters/me/reports/profit")
    void getProfitForPeriod(@QueryMap Map<String, String> params, Callback<ReportProfitResult> callback);

    /**
     * Clients report, with parameters from the query map.
     */
    @GET("/masters/me/reports/clients")
    void getClientsReport(@QueryMap Map<String, String> params, Callback<ClientsReport> callback);

    /**
     * Visits report: three lists become repeated array parameters alongside the map's entries.
     */
    @GET("/masters/me/reports/visits")
    void getVisitsReport(@QueryMap Map<String, String> params, @Query("master_ids[]") List<Integer> masterIds,
                         @Query("group_ids[]") List<Integer> groupIds, @Query("types[]") List<String> types,
                         Callback<VisitReport> callback);

    /**
     * Stock report as an Observable; each of the five id lists becomes repeated array parameters,
     * and a null list is left out.
     */
    @GET("/masters/me/reports/stock")
    Observable<StocksReports> getStockReport(@Query("session_key") String session, @Query("from") String from, @Query("to") String to,
                                             @Query("stock_ids[]") List<Integer> stockIds,
                                             @Query("stock_item_ids[]") List<Integer> stockItemIds,
                                             @Query("brand_ids[]") List<Integer> brandIds,
                                             @Query("category_ids[]") List<Integer> categoryIds,
                                             @Query("user_ids[]") List<Integer> userIds);

    // ---- stock ----

    @GET("/masters/me/stocks")
    Observable<Stocks> getStocks(@Query("session_key") String session, @Query("paginate") boolean paginate, @Query("page") Integer page,
                                 @Query("per_page") Integer perPage, @Query("active") Boolean active,
                                 @Query("with_items") Boolean withItems, @Query("category_id") Integer categoryId,
                                 @Query("categories") String categories);

    /**
     * Creates a stock from form fields.
     */
    @FormUrlEncoded
    @POST("/masters/me/stocks")
    void postStock(@FieldMap Map<String, String> params, Callback<Stock> callback);

    /**
     * Edits a stock by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/stocks/{stock_id}")
    void putStock(@Path("stock_id") int stockId, @FieldMap Map<String, String> params, Callback<Stock> callback);

    /**
     * Deletes a stock; the reply is a plain Object.
     */
    @DELETE("/masters/me/stocks/{stock_id}")
    void deleteStock(@Path("stock_id") int stockId, @Query("session_key") String session, Callback<Object> callback);

    /**
     * Creates a category inside a stock, with the stock id in the path.
     */
    @FormUrlEncoded
    @POST("/masters/me/stocks/{stock_id}/categories")
    void postStockCategory(@Path("stock_id") int stockId, @FieldMap Map<String, String> params, Callback<StockCategory> callback);

    /**
     * Edits a stock category; both ids fill the path.
     */
    @FormUrlEncoded
    @PUT("/masters/me/stocks/{stock_id}/categories/{category_id}")
    void putStockCategory(@Path("stock_id") int stockId, @Path("category_id") int categoryId, @FieldMap Map<String, String> params,
                          Callback<StockCategory> callback);

    /**
     * Deletes a stock category addressed by both ids.
     */
    @DELETE("/masters/me/stocks/{stock_id}/categories/{category_id}")
    void deleteStockCategory(@Path("stock_id") int stockId, @Path("category_id") int categoryId, @Query("session_key") String session,
                             Callback<Object> callback);

    /**
     * Brands as an Observable; the boxed Boolean and String filters may be null, which leaves them
     * out of the query, while paginate is always sent.
     */
    @GET("/masters/me/stock_brands")
    Observable<StockBrands> getStockBrands(@Query("session_key") String session, @Query("paginate") boolean paginate,
                                           @Query("active") Boolean active, @Query("with_items") Boolean withItems,
                                           @Query("search") String search);

    /**
     * Creates a brand from form fields.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_brands")
    void postStockBrand(@FieldMap Map<String, String> params, Callback<StockBrand> callback);

    /**
     * Edits a brand by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/stock_brands/{brand_id}")
    void putStockBrand(@Path("brand_id") int brandId, @FieldMap Map<String, String> params, Callback<StockBrand> callback);

    /**
     * Deletes a brand; the reply is a plain Object.
     */
    @DELETE("/masters/me/stock_brands/{brand_id}")
    void deleteStockBrand(@Path("brand_id") int brandId, @Query("session_key") String session, Callback<Object> callback);

    /**
     * Paged stock items as an Observable; a null category_id or brand_id is skipped, and the int
     * array stockIds becomes repeated stock_ids[] parameters.
     */
    @GET("/masters/me/stock_items")
    Observable<StockItemResult> getStockItems(@Query("session_key") String session, @Query("paginate") boolean paginate,
                                              @Query("page") int page, @Query("per_page") int perPage,
                                              @Query("category_id") Integer categoryId, @Query("brand_id") Integer brandId,
                                              @Query("with_balances") boolean withBalances, @Query("search") String search,
                                              @Query("stock_ids[]") int[] stockIds);

    /**
     * One stock item by id, with parameters from the query map.
     */
    @GET("/masters/me/stock_items/{item_id}")
    void getStockItem(@Path("item_id") int itemId, @QueryMap Map<String, String> params, Callback<StockItem> callback);

    /**
     * Creates a stock item from form fields.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_items")
    void postStockItem(@FieldMap Map<String, String> params, Callback<StockItem> callback);

    /**
     * Edits a stock item by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/stock_items/{item_id}")
    void putStockItem(@Path("item_id") int itemId, @FieldMap Map<String, String> params, Callback<StockItem> callback);

    /**
     * Deletes a stock item; the reply is a plain Object.
     */
    @DELETE("/masters/me/stock_items/{item_id}")
    void deleteStockItem(@Path("item_id") int itemId, @Query("session_key") String session, Callback<Object> callback);

    /**
     * Balances of one item as an Observable; the stock and user filters are boxed so that null
     * omits them, while detailed and the paging values are always sent.
     */
    @GET("/masters/me/stock_items/{item_id}/balances")
    Observable<StockBalances> getBalancesItems(@Path("item_id") int itemId, @Query("session_key") String session,
                                               @Query("paginate") boolean paginate, @Query("page") int page,
                                               @Query("per_page") int perPage, @Query("stock_id") Integer stockId,
                                               @Query("user_id") Integer userId, @Query("detailed") boolean detailed,
                                               @Query("from") String from, @Query("to") String to);

    /**
     * Posts an income movement for an item from form fields and answers with a MovementItemResult.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_items/{item_id}/income")
    void stockIncome(@Path("item_id") int itemId, @FieldMap Map<String, String> params, Callback<MovementItemResult> callback);

    /**
     * Posts an outcome movement, with the same form and reply as income.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_items/{item_id}/outcome")
    void stockOutcome(@Path("item_id") int itemId, @FieldMap Map<String, String> params, Callback<MovementItemResult> callback);

    /**
     * Outcome through the outcome_event action, with the same form and reply.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_items/{item_id}/outcome_event")
    void stockOutcomeEvent(@Path("item_id") int itemId, @FieldMap Map<String, String> params, Callback<MovementItemResult> callback);

    /**
     * Posts a sale of an item, with the same form and reply as the other movements.
     */
    @FormUrlEncoded
    @POST("/masters/me/stock_items/{item_id}/sell")
    void stockSell(@Path("item_id") int itemId, @FieldMap Map<String, String> params, Callback<MovementItemResult> callback);

    /**
     * Movements as an Observable with many optional filters; a null boxed or String filter is left
     * out, while paginate, page and per_page are primitives and always sent.
     */
    @GET("/masters/me/stock_movements")
    Observable<MovementsItemResult> getMovementItems(@Query("session_key") String session, @Query("paginate") boolean paginate,
                                                     @Query("page") int page, @Query("per_page") int perPage,
                                                     @Query("stock_id") Integer stockId, @Query("brand_id") Integer brandId,
                                                     @Query("stock_item_id") Integer stockItemId,
                                                     @Query("stock_category_id") Integer stockCategoryId,
                                                     @Query("user_id") Integer userId, @Query("event_id") Integer eventId,
                                                     @Query("operation_type") String operationType, @Query("search") String search,
                                                     @Query("from") String from, @Query("to") String to);

    /**
     * Edits a movement by id from form fields.
     */
    @FormUrlEncoded
    @PUT("/masters/me/stock_movements/{movement_id}")
    void putMovement(@Path("movement_id") int movementId, @FieldMap Map<String, String> params, Callback<MovementItem> callback);

    /**
     * Deletes a movement; the reply is a plain Object.
     */
    @DELETE("/masters/me/stock_movements/{movement_id}")
    void deleteMovement(@Path("movement_id") int movementId, @Query("session_key") String session, Callback<Object> callback);
}
