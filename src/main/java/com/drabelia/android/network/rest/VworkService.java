/*
 * Describes the mobile REST API for Retrofit: each method maps to one HTTP call whose path, query,
 * headers and body come from its annotations, and Retrofit generates the implementation from this
 * interface. Methods ending in a Callback run asynchronously and return void, while the rest block
 * the calling thread and return either a raw Response or a converted model. Nearly every call
 * carries the session token as the user_credentials query parameter; only the session, telemetry
 * and attachment-upload calls deliver it differently or not at all. Failures surface as
 * RetrofitError, which HttpUtil classifies by status.
 */
package com.drabelia.android.network.rest;

import com.drabelia.android.model.AssetSearchResult;
import com.drabelia.android.model.CustomerSearchResult;
import com.drabelia.android.model.DeclineWithResponse;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.model.Octane2;
import com.drabelia.android.model.PaginatedPricebook;
import com.drabelia.android.model.Pricebook;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.model.wrapper.IdResponse;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public interface VworkService {
    /**
     * These are values for the size segment of getAttachment, which is placed after the attachment
     * id, so attachment 42 with ATTACHMENT_LARGE requests /mobile/v4/attachments/42/large.
     */
    String ATTACHMENT_THUMBNAIL = "thumbnail";
    String ATTACHMENT_LARGE = "large";
    String ATTACHMENT_ORIGINAL = "original";

    /**
     * Returns the raw Response rather than a model, so the caller reads and parses the body
     * itself, as with the other Response-returning calls.
     */
    @GET("/mobile/v4/canned_responses.json")
    Response getCannedResponses(
            @Query("user_credentials") String token);

    @GET("/mobile/v4/hazards.json")
    Response getHazards(
            @Query("user_credentials") String token);

    /**
     * Asynchronous twin of the blocking getAttachment below: it uses the same URL, but the
     * Response or the RetrofitError is handed to the callback instead of being returned.
     */
    @GET("/mobile/v4/attachments/{id}/{size}")
    void getAttachment(
            @Path("id") Long attachmentId,
            @Path("size") String size,
            @Query("user_credentials") String token,
            Callback<Response> callback);

    @GET("/mobile/v4/attachments/{id}/{size}")
    Response getAttachment(
            @Path("id") Long attachmentId,
            @Path("size") String size,
            @Query("user_credentials") String token);

    /**
     * Fetches one page of a pricebook's items, with the page number sent in the page query
     * parameter; the blocking overload below hits the same URL and returns the converted page
     * directly.
     */
    @GET("/mobile/v4/pricebooks/{id}/paginated.json")
    void getPricebookItemPage(
            @Path("id") Long pricebookId,
            @Query("page") Long pageNumber,
            @Query("user_credentials") String token,
            Callback<PaginatedPricebook> callback);

    @GET("/mobile/v4/pricebooks/{id}/paginated.json")
    PaginatedPricebook getPricebookItemPage(
            @Path("id") Long pricebookId,
            @Query("page") Long pageNumber,
            @Query("user_credentials") String token);

    @GET("/mobile/v4/jobs/{id}.json")
    Response getJob(
            @Path("id") Long jobId,
            @Query("user_credentials") String token);

    @GET("/mobile/v4/jobs.json")
    Response getJobs(
            @Query("user_credentials") String token);

    @GET("/mobile/v4/assets.json")
    Response getAssets(
            @Query("user_credentials") String token);

    @GET("/mobile/v4/jobs/{id}/invoice.pdf")
    @Headers("Accept: application/pdf")
    @Streaming
    Response getPdfInvoice(
            @Path("id") Long jobId,
            @Query("user_credentials") String token);

    @GET("/mobile/v4/jobs/{id}/pdf_receipt.pdf")
    @Headers("Accept: application/pdf")
    @Streaming
    Response getPdfReceipt(
            @Path("id") Long jobId,
            @Query("user_credentials") String token);

    /**
     * The customer list is also streamed, so the body is read incrementally from the Response
     * instead of being held whole in memory.
     */
    @GET("/mobile/v4/customers.json")
    @Streaming
    Response getCustomers(
            @Query("user_credentials") String token);

    /**
     * Shares its URL with getPlacesFromAddress; this call queries by coordinates, passed as
     * strings in lat and lng.
     */
    @GET("/mobile/v4/places/search.json")
    Response getPlacesFromLocation(
            @Query("user_credentials") String token,
            @Query("lat") String latitude,
            @Query("lng") String longitude);

    /**
     * Address lookup on the same search URL. Retrofit leaves out any null query value, so region
     * or bounds can be omitted.
     */
    @GET("/mobile/v4/places/search.json")
    Response getPlacesFromAddress(
            @Query("address") String address,
            @Query("region") String region,
            @Query("bounds") String bounds,
            @Query("user_credentials") String token);

    @GET("/mobile/v4/user_session.json")
    Response getUserSession(
            @Query("user_credentials") String token);

    @GET("/mobile/v4/shifts.json")
    Response getShiftState(
            @Query("user_credentials") String token);

    /**
     * The JSON reply is converted straight into model objects; a body that cannot be converted
     * raises a RetrofitError instead of returning a value.
     */
    @GET("/mobile/v4/threads.json")
    List<MessagingThread> getMessagingThreadHeaders(
            @Query("user_credentials") String token);

    @GET("/mobile/v4/threads/{id}/messages.json")
    Response getMessagingThread(
            @Path("id") String threadId,
            @Query("user_credentials") String token);

    /**
     * Passes before as a query value alongside the thread id; the reply is converted to a
     * MessagingThread and delivered to the callback.
     */
    @GET("/mobile/v4/threads/{id}/messages.json")
    void getMoreMessages(
            @Path("id") String threadId,
            @Query("before") String before,
            @Query("user_credentials") String token,
            Callback<MessagingThread> callback);

    @GET("/mobile/v4/assets/search.json")
    List<AssetSearchResult> getAssetsSearch(
            @Query("user_credentials") String token,
            @Query("search") String query);

    @GET("/mobile/v4/customers/search.json")
    List<CustomerSearchResult> getCustomersSearch(
            @Query("user_credentials") String token,
            @Query("search") String query);

    @GET("/mobile/v4/pricebooks.json")
    List<Pricebook> getPricebooks(
            @Query("user_credentials") String token);

    /**
     * Streams a pricebook body. changed_since is sent as given and is dropped from the URL when
     * null, so one method covers calls with and without it.
     */
    @GET("/mobile/v4/pricebooks/{id}.json")
    @Streaming
    Response streamPricebook(
            @Path("id") Long pricebookId,
            @Query("changed_since") String changedSince,
            @Query("user_credentials") String token);

    /**
     * This call and the two step calls below use the /mobile/3.0 path prefix, unlike the v4 paths
     * used elsewhere in this interface.
     */
    @PUT("/mobile/3.0/devices/{id}.json")
    Response putDevice(@Path("id") String id,
                       @Body Map deviceMap,
                       @Query("user_credentials") String token);

    /**
     * Completing and un-completing a step send the same StepCompletion body; only the path
     * differs.
     */
    @PUT("/mobile/3.0/jobs/{id}/complete_step.json")
    Response putCompleteStep(@Path("id") Long jobId,
                             @Body StepCompletion step,
                             @Query("user_credentials") String token);

    @PUT("/mobile/3.0/jobs/{id}/un_complete_step.json")
    Response putUncompleteStep(@Path("id") Long jobId,
                               @Body StepCompletion step,
                               @Query("user_credentials") String token);

    /**
     * Several methods PUT to this same job URL. They differ only in body shape (a Map, multipart
     * parts or a DeclineWithResponse) and in headers.
     */
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putCustomFieldUpdate(@Path("id") Long jobId,
                                  @Body Map customField,
                                  @Query("user_credentials") String token);

    /**
     * Multipart upload of one image custom field. The bracketed part names build one nested job
     * attribute entry that holds the file, field id and label, plus a location fix of timestamp,
     * accuracy in metres, latitude and longitude.
     */
    @Multipart
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putImageCustomFieldWithLocation(@Path("id") Long jobId,
                                             @Part("job[custom_fields_attributes][][data]") TypedFile data,
                                             @Part("job[custom_fields_attributes][][id]") Long customFieldId,
                                             @Part("job[custom_fields_attributes][][label]") String label,
                                             @Part("job[custom_fields_attributes][][mobile_effective_at]") String locationTimestamp,
                                             @Part("job[custom_fields_attributes][][mobile_accuracy]") Double locationAccuracyMetres,
                                             @Part("job[custom_fields_attributes][][mobile_lat]") Double locationLatitude,
                                             @Part("job[custom_fields_attributes][][mobile_lng]") Double locationLongitude,
                                             @Query("user_credentials") String token);

    /**
     * The same upload without the four location parts.
     */
    @Multipart
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putImageCustomFieldWithoutLocation(@Path("id") Long jobId,
                                                @Part("job[custom_fields_attributes][][data]") TypedFile data,
                                                @Part("job[custom_fields_attributes][][id]") Long customFieldId,
                                                @Part("job[custom_fields_attributes][][label]") String label,
                                                @Query("user_credentials") String token);

    /**
     * Hazard variant: the custom field is nested under a hazard entry keyed by its uuid, so the
     * same image parts sit one level deeper in the part names.
     */
    @Multipart
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putHazardImageCustomFieldWithLocation(@Path("id") Long jobId,
                                                   @Part("job[hazards_attributes][][uuid]") String hazardId,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][data]") TypedFile data,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][id]") Long customFieldId,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][label]") String label,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][mobile_effective_at]") String locationTimestamp,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][mobile_accuracy]") Double locationAccuracyMetres,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][mobile_lat]") Double locationLatitude,
                                                   @Part("job[hazards_attributes][][custom_fields_attributes][][mobile_lng]") Double locationLongitude,
                                                   @Query("user_credentials") String token);

    @Multipart
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putHazardImageCustomFieldWithoutLocation(@Path("id") Long jobId,
                                                      @Part("job[hazards_attributes][][uuid]") String hazardId,
                                                      @Part("job[hazards_attributes][][custom_fields_attributes][][data]") TypedFile data,
                                                      @Part("job[hazards_attributes][][custom_fields_attributes][][id]") Long customFieldId,
                                                      @Part("job[hazards_attributes][][custom_fields_attributes][][label]") String label,
                                                      @Query("user_credentials") String token);

    @PUT("/mobile/v4/jobs/{id}.json")
    Response putHazardSignatureUpdate(@Path("id") Long jobId,
                                      @Body Map hazardsAttributes,
                                      @Query("user_credentials") String token);

    /**
     * Unlike the other job PUTs, this path has no .json suffix, so the Accept header is what
     * requests a JSON reply.
     */
    @Headers("Accept: application/json")
    @PUT("/mobile/v4/jobs/{id}")
    Response putReassignJob(@Path("id") Long jobId,
                            @Body Map job,
                            @Query("user_credentials") String token);

    /**
     * A TypedByteArray body is sent byte for byte with its own MIME type instead of going through
     * the converter, so the caller must serialize the new job beforehand.
     */
    @POST("/mobile/v4/jobs.json")
    Response postNewJob(@Body TypedByteArray newJobMap,
                        @Query("user_credentials") String token);

    @Headers("Accept: application/json")
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putAcceptDeclineJob(@Path("id") Long jobId,
                                 @Body Map job,
                                 @Query("user_credentials") String token);

    /**
     * Same endpoint and header as putAcceptDeclineJob, but the body is a typed DeclineWithResponse
     * serialized by the converter.
     */
    @Headers("Accept: application/json")
    @PUT("/mobile/v4/jobs/{id}.json")
    Response putAcceptDeclineJobWithCannedResponse(@Path("id") Long jobId,
                                                   @Body DeclineWithResponse job,
                                                   @Query("user_credentials") String token);

    @PUT("/mobile/v4/jobs/{id}.json")
    Response putJobUpdate(@Path("id") Long jobId,
                          @Body Map job,
                          @Query("user_credentials") String token);

    @PUT("/mobile/v4/jobs/{id}/invoice.json")
    Response putInvoice(@Path("id") Long jobId,
                        @Body Map invoice,
                        @Query("user_credentials") String token);

    @PUT("/mobile/v4/jobs/{id}/invoice/email.json")
    Response putEmailJobInvoice(@Path("id") Long jobId,
                                @Body EmailUpdate emailUpdate,
                                @Query("user_credentials") String token);

    /**
     * Unlike putEmailJobInvoice, this path has no .json suffix and sets no Accept header.
     */
    @PUT("/mobile/v4/jobs/{id}/email_receipt")
    Response putEmailJobStatusReport(@Path("id") Long jobId,
                                     @Body EmailUpdate emailUpdate,
                                     @Query("user_credentials") String token);

    /**
     * Sent without any token; the Octane2 body is the whole payload.
     */
    @POST("/mobile/v4/telemetry")
    Response postTelemetry(@Body Octane2 telemetry);

    /**
     * Both session calls post the same credentials map without a token. This one returns the raw
     * Response, while postUserSessionOld converts the reply into a UserSession.
     */
    @POST("/mobile/v4/user_session.json")
    Response postUserSession(@Body Map<String, Object> credentials);

    @POST("/mobile/v4/user_session.json")
    UserSession postUserSessionOld(@Body Map<String, Object> credentials);

    @POST("/mobile/v4/shifts.json")
    Response postShiftUpdate(@Body Map<String, Object> shiftUpdate,
                             @Query("user_credentials") String token);

    @POST("/mobile/v4/threads.json")
    Response postCreateMessagingThread(@Body Map thread,
                                       @Query("user_credentials") String token);

    @POST("/mobile/v4/threads/{id}/reply.json")
    Response postCreateMessagingMessage(@Path("id") String threadId,
                                        @Body Map parts,
                                        @Query("user_credentials") String token);

    /**
     * The archive, read and typing calls pass a String body beside the token, and the last path
     * segment selects the action.
     */
    @POST("/mobile/v4/threads/{id}/archive.json")
    Response postArchiveThread(@Path("id") String threadId,
                               @Query("user_credentials") String token,
                               @Body String nothing);

    /**
     * Asynchronous overload of postCreateMessagingMessage; the trailing Callback parameter is what
     * distinguishes the two.
     */
    @POST("/mobile/v4/threads/{id}/reply.json")
    void postCreateMessagingMessage(@Path("id") String threadId,
                                    @Body Map parts,
                                    @Query("user_credentials") String token,
                                    Callback<Response> callback);

    /**
     * The method returns at once, and the outcome of the read notification, like that of the
     * typing call below, reaches the callback later.
     */
    @POST("/mobile/v4/threads/{id}/read.json")
    void postReadNotification(@Path("id") String threadId,
                              @Query("user_credentials") String token,
                              @Body String nothing,
                              Callback<Response> callback);

    @POST("/mobile/v4/threads/{id}/typing.json")
    void postTypingNotification(@Path("id") String threadId,
                                @Query("user_credentials") String token,
                                @Body String nothing,
                                Callback<Response> callback);

    /**
     * Here the token travels as a multipart part rather than a query parameter, and the JSON reply
     * is converted to an IdResponse.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("/mobile/v4/attachments")
    IdResponse postAttachment(@Part("file") TypedFile file,
                              @Part("user_credentials") String token);

    /**
     * imageData accepts any TypedOutput, so callers may send in-memory bytes or a file. signed_at
     * and signed_by go as separate parts next to it.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("/mobile/v4/jobs/{id}/proof_of_delivery")
    Response postPod(@Path("id") Long jobId,
                     @Part("proof_of_delivery[data]") TypedOutput imageData,
                     @Part("proof_of_delivery[signed_at]") String signedAt,
                     @Part("proof_of_delivery[signed_by]") String receivedBy,
                     @Query("user_credentials") String token);

    /**
     * Sends no body, and the raw Response carries the status for checks such as
     * HttpUtil.is404or422.
     */
    @DELETE("/mobile/v4/jobs/{id}/proof_of_delivery")
    Response deletePod(@Path("id") Long jobId,
                       @Query("user_credentials") String token);
}
