/*
 * Parses a lead-list response so that it replaces what the fragment shows and what
 * categoryProvider stores for its requestType. Entries are built into VehicleDetails with the same
 * key mapping and post-repo defaults as LeadListParseTask. They are gathered into a fresh items
 * list and a local buffer. Only after the whole array parses are status-"0" requests deleted and
 * the buffer inserted. One UI task is then posted through ThreadUtils.runOnMainThread:
 * ReloadLeadsTask on success, ShowEmptyStateTask when the status is not TRUE, or
 * ShowParseErrorTask on a JSONException.
 */
package app.inqueue;

import com.telvotia.app.yms.screen.AppConfig;

import java.util.ArrayList;

import app.audit.model.VehicleDetails;
import threading.ThreadUtils;
import util.AppUtils;
import util.PrefHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LeadListResponseTask implements Runnable {
        final LeadListFallbackCallback callback;
        final JSONObject response;
        LeadListResponseTask(LeadListFallbackCallback callback, JSONObject response) { this.callback = callback; this.response = response; }
        @Override
        public void run() {
            try {
                // A missing response_status throws before anything is deleted. The catch then
                // posts ShowParseErrorTask, and storage is left as it was.
                callback.fragment.responseStatus = response.getString("response_status");
                callback.fragment.countLabel = response.has("serverTime") ? response.getString("serverTime") : "";
                // Chosen by the branch below and posted once at the end, so both outcomes share a
                // single runOnMainThread call.
                Runnable uiTask;
                // Matched case-insensitively. Any other value clears the stored status-"0"
                // requests for this requestType and shows the empty state.
                if (callback.fragment.responseStatus.equalsIgnoreCase("TRUE")) {
                    String serviceCharge = "1.18";
                    // Defaults to "1.18". It is saved before the leads are parsed, so it persists
                    // even if the array later fails to parse.
                    if (response.has("service_charge")) serviceCharge = response.getString("service_charge");
                    PrefHelper.putStringPref(AppConfig.getInstance(), "service_charge", serviceCharge);

                    // Replaces the list rather than appending to it, so the reload shows only this
                    // response. If an entry then throws, items holds just the entries parsed
                    // before it.
                    callback.fragment.items = new ArrayList<>();
                    // A separate buffer, so that storage is written only after every entry has
                    // parsed.
                    ArrayList<VehicleDetails> parsedLeads = new ArrayList<>();
                    JSONArray newLeadInfo = response.getJSONArray("newLeadInfo");
                    for (int i = 0; i < newLeadInfo.length(); i++) {
                        JSONObject leadData = newLeadInfo.getJSONObject(i);
                        VehicleDetails vehicle = new VehicleDetails();
                        // yms_id, contract_no and report_status use getString and are required.
                        // Keys guarded by has() default to "", 0, "NA" or "0", and optString keys
                        // default to "". The pairing of keys to setters mirrors LeadListParseTask
                        // and must be kept in step with it.
                        vehicle.setVehicleId(leadData.getString("yms_id"));
                        vehicle.setRegistrationNo(leadData.getString("contract_no"));
                        vehicle.setVin(leadData.has("reg_no") ? leadData.getString("reg_no") : "");
                        // getInt throws if year is present but not numeric. That aborts the whole
                        // response before any deletion.
                        vehicle.setSeatingCapacity(leadData.has("year") ? leadData.getInt("year") : 0);
                        vehicle.setPlateType(leadData.has("make") ? leadData.getString("make") : "");
                        vehicle.setGrossWeight(leadData.has("model") ? leadData.getString("model") : "");
                        vehicle.setCylinderCount(leadData.has("variant") ? leadData.getString("variant") : "");
                        vehicle.setStateCode(leadData.has("location") ? leadData.getString("location") : "");
                        vehicle.setImportDate(leadData.has("branch_code") ? leadData.getString("branch_code") : "");
                        vehicle.setInsuranceType(leadData.has("chassis_no") ? leadData.getString("chassis_no") : "");
                        vehicle.setMaintenanceDate(leadData.has("engine_no") ? leadData.getString("engine_no") : "");
                        vehicle.setLastServiceDate(leadData.getString("report_status"));
                        vehicle.setMileage(leadData.has("customer_name") ? leadData.getString("customer_name") : "");
                        // When leadDateTime is absent, the literal "NA" is handed to
                        // formatDateString.
                        vehicle.setInspectionDate(AppUtils.formatDateString(leadData.has("leadDateTime") ? leadData.getString("leadDateTime") : "NA"));
                        vehicle.setOwnerPhone(leadData.has("no_of_days") ? leadData.getString("no_of_days") : "0");
                        vehicle.setOwnerEmail(leadData.has("repo_release_date") ? leadData.getString("repo_release_date") : "NA");
                        vehicle.setEngineCode(leadData.has("charges_per_day") ? leadData.getString("charges_per_day") : "0");
                        vehicle.setExportStatus(leadData.has("max_charge") ? leadData.getString("max_charge") : "0");
                        vehicle.setImageUrl(leadData.has("advance_paid") ? leadData.getString("advance_paid") : "0");
                        // Always "0", regardless of the response.
                        vehicle.setInspectionStatus("0");
                        vehicle.setAccidentStatus(leadData.has("rfid_status") ? leadData.getString("rfid_status") : "");
                        vehicle.setNotes(leadData.optString("kycStatus"));
                        vehicle.setRemarks(leadData.optString("kycType"));
                        vehicle.setCustomField(leadData.optString("kycNumber"));
                        vehicle.setSequenceNo(leadData.optString("kycDocUrl"));
                        vehicle.setOwnerName(leadData.optString("waiver_amount"));
                        vehicle.setRegistrationDate(leadData.optString("repo_kit"));
                        vehicle.setExpiryDate(leadData.optString("repo_kit_url"));
                        vehicle.setFuelType(leadData.optString("repo_status"));
                        vehicle.setSeatCount(AppUtils.formatDateOrNA(leadData.optString("pre_repo_police_date")));
                        vehicle.setEngineNumber(leadData.optString("vehicle_category"));
                        vehicle.setBodyType(leadData.optString("entry_date"));
                        vehicle.setInsuranceCompany(leadData.optString("entry_time"));
                        vehicle.setInsuranceExpiry(leadData.optString("exit_date"));
                        vehicle.setRoadTaxExpiry(leadData.optString("exit_time"));
                        vehicle.setDealerCode(leadData.optString("trace_status"));
                        vehicle.setOriginCountry(leadData.optString("customer_address"));
                        // Held in locals so that the post-repo defaults can fill the empty ones
                        // before the setters below.
                        String field1 = leadData.optString("cancel_status");
                        String field2 = leadData.optString("completed_repokit_status");
                        String field3 = leadData.optString("upload_signed_repo_kit_status");
                        String field4 = leadData.optString("postrepo_type");
                        String field5 = leadData.optString("post_repo_status");

                        // Default post-repo statuses that the server left empty
                        if (callback.fragment.isPostRepoMode) {
                            // is_RMS is checked before clientId and takes precedence. Client ids 1
                            // and 19 have their own defaults, and any other client keeps empty
                            // strings. Only empty values are replaced. Example: for clientId 1 an
                            // empty completed_repokit_status becomes "0" and an empty
                            // postrepo_type becomes "1". With is_RMS set, they would become "1"
                            // and "0".
                            if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS")) {
                                if (field1.isEmpty()) field1 = "1";
                                if (field2.isEmpty()) field2 = "1";
                                if (field3.isEmpty()) field3 = "1";
                                if (field4.isEmpty()) field4 = "0";
                                if (field5.isEmpty()) field5 = "1";
                            } else if (callback.fragment.clientId == 1) {
                                if (field1.isEmpty()) field1 = "1";
                                if (field2.isEmpty()) field2 = "0";
                                if (field3.isEmpty()) field3 = "1";
                                if (field4.isEmpty()) field4 = "1";
                                if (field5.isEmpty()) field5 = "0";
                            } else if (callback.fragment.clientId == 19) {
                                if (field1.isEmpty()) field1 = "0";
                                if (field2.isEmpty()) field2 = "0";
                                if (field3.isEmpty()) field3 = "0";
                                if (field4.isEmpty()) field4 = "2";
                                if (field5.isEmpty()) field5 = "1";
                            }
                        }

                        vehicle.setMakeName(field1);
                        vehicle.setModelName(field2);
                        vehicle.setVariantName(field3);
                        vehicle.setManufactureYear(field4);
                        vehicle.setEngineCapacity(field5);
                        vehicle.setPriceEstimate(leadData.optString("otp_status"));
                        vehicle.setValuationDate(leadData.optString("repokit_name"));
                        vehicle.setDoorCount(leadData.optString("authPersonName"));
                        vehicle.setEmissionStandard(leadData.optString("authPersonMobile"));
                        vehicle.setNetWeight(leadData.optString("repo_type"));
                        vehicle.setOdometerReading(leadData.optString("addOnOptions"));
                        vehicle.setTransmissionType(leadData.optString("onlinePaymentOptions"));
                        vehicle.setInsurancePolicyNo(leadData.optString("repo_date"));
                        vehicle.setVehicleCategoryName(leadData.optString("release_letter_flow"));
                        vehicle.setVehicleCategoryCode(leadData.optString("release_letter_status"));
                        vehicle.setVehicleType(leadData.optString("release_letter_url"));
                        vehicle.setVehicleTypeCode(leadData.optString("signed_release_letter_status"));
                        vehicle.setOwnerAddress(leadData.optString("billing_type"));
                        vehicle.setRoadTaxAmount(leadData.optString("buffer_days"));
                        vehicle.setInspectionRemarks(leadData.optString("clientId"));
                        vehicle.setVehicleStatus(leadData.optString("client_name"));
                        // Appended here; stored once the whole array has parsed.
                        parsedLeads.add(vehicle);
                        callback.fragment.items.add(vehicle);
                    }
                    // Deletion comes after parsing, so a JSONException in the array leaves the
                    // stored requests untouched.
                    callback.fragment.categoryProvider.deleteRequestsByTypeAndStatus(callback.fragment.requestType, "0", callback.refresh);
                    // Inserted in array order after the delete above, each with the fragment's
                    // requestType and the callback's refresh flag.
                    for (VehicleDetails parsed : parsedLeads) {
                        callback.fragment.categoryProvider.insertFullRequest(callback.fragment.requestType, parsed, callback.refresh);
                    }
                    // ReloadLeadsTask hands the rebuilt items list to showResults.
                    uiTask = new ReloadLeadsTask(this);
                } else {
                    // A non-TRUE status still clears the stored status-"0" requests for this
                    // requestType before the empty state is shown.
                    callback.fragment.categoryProvider.deleteRequestsByTypeAndStatus(callback.fragment.requestType, "0", callback.refresh);
                    uiTask = new ShowEmptyStateTask(this);
                }
                ThreadUtils.runOnMainThread(uiTask);
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure still gets a UI update. ShowParseErrorTask calls
                // updateEmptyState, the same as ShowEmptyStateTask.
                ThreadUtils.runOnMainThread(new ShowParseErrorTask(this));
            }
        }
    }
