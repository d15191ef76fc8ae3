/*
 * Expands %{name} placeholders in an SMS template from a string map, and throws a localized
 * TemplateException for an unclosed placeholder or for a name missing from the map. TemplateParams
 * builds that map either from a reminder and its event, or as sets of empty values for the
 * service-related or date-related names. Rendering with an empty set only tests which names a
 * template uses.
 */
package app.sms2;

import android.content.Context;

import com.leeloostore.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;
import app.util.LocaleHelper;
import app.storage.SalonUtils;

import ru.dalvetix.model.Event;
import ru.dalvetix.model.ReminderNotification;

/**
 * Utility class for rendering SMS message templates with %{param} placeholders
 * Params are passed as hashmap
 */
public class SmsTemplateRenderer {

    /**
     * Template parameter values by name
     */
    public static class TemplateParams {
        public HashMap<String, String> values;

        public TemplateParams() {
            values = new HashMap<>();
        }

        /**
         * Values are copied straight from the reminder. service_name and time are added only when
         * the event id resolves to an event, so a template that uses them throws the wrong-param
         * error otherwise.
         */
        public static TemplateParams fromReminder(ReminderNotification reminder) {
            Event event = SalonUtils.getEventById(reminder.eventId);
            TemplateParams params = new TemplateParams();

            // client name
            params.values.put("client_name", reminder.customerName);

            // host master name
            params.values.put("name", reminder.hostMasterName);

            // application master name
            params.values.put("master_name", reminder.masterName);

            // event start time. format: HH:mm
            params.values.put("start_time", AppUtils
                    .formatTime(reminder.getEventCalendar().getTime()));

            // event start date
            params.values.put("date", AppUtils.formatDate(reminder.eventDate));

            if (event != null) {
                ArrayList<String> serviceNames = event.getServiceNames();

                // up to 3 service names
                params.values.put("service_name", serviceNames.isEmpty() ? "" : AppUtils.join(serviceNames.subList(0, Math.min(3, serviceNames.size())), ", "));

                // same as start time, but from event directly
                params.values.put("time", AppUtils.formatTime(event.getStartCalendar().getTime()));
            }

            return params;
        }

        /**
         * Generates empty values for the service params
         * @return template args filled with empty values
         */
        public static TemplateParams emptyForServices() {
            // This set lacks start_time and date, so a template that uses either one fails when
            // rendered against it.
            TemplateParams params = new TemplateParams();
            params.values.put("client_name", "");
            params.values.put("name", "");
            params.values.put("master_name", "");
            params.values.put("service_name", "");
            params.values.put("time", "");
            return params;
        }

        /**
         * Generates empty values for the date params
         * @return template args filled with empty values
         */
        public static TemplateParams emptyForDates() {
            // This set lacks service_name and time, the reverse of emptyForServices.
            TemplateParams params = new TemplateParams();
            params.values.put("client_name", "");
            params.values.put("name", "");
            params.values.put("master_name", "");
            params.values.put("start_time", "");
            params.values.put("date", "");
            return params;
        }
    }

    public static class TemplateException extends Exception {
        public String message;
        /**
         * The text is stored in the message field and not passed to Exception, so getMessage()
         * returns null and callers must read message instead.
         */
        public TemplateException(String message) {
            this.message = message;
        }
    }

    public String renderTemplate(Context context, String template, TemplateParams params) throws TemplateException {
        StringBuilder result = new StringBuilder();

        // This is a single pass with no escape sequence: a % at the very end, or one not followed
        // by {, is copied as it is.
        for (int i = 0; i < template.length(); ++i) {
            if (template.charAt(i) == '%' && i != template.length() - 1 && template.charAt(i + 1) == '{') {
                StringBuilder param = new StringBuilder();
                // This skips past %{; the inner loop stops on }, and the outer ++i then steps over
                // it. Example: "Hi %{client_name}!" with client_name Ann yields "Hi Ann!".
                i += 2;
                for (; i < template.length() && template.charAt(i) != '}'; ++i) {
                    param.append(template.charAt(i));
                }
                // Reaching the end means no closing brace was found; for example, "Hi %{date"
                // throws with the name date.
                if (i == template.length()) {
                    throw new TemplateException(context.getString(R.string.sms_template_unclosed_param, param.toString()));
                } else {
                    // Names are matched exactly as collected, so "%{a%{b}" looks up "a%{b". A key
                    // mapped to null appends the text null.
                    if (params.values.keySet().contains(param.toString())) {
                        String key = param.toString();
                        result.append(params.values.get(key));
                    } else {
                        throw new TemplateException(context.getString(R.string.sms_template_wrong_param, param.toString()));
                    }
                }
            } else {
                result.append(template.charAt(i));
            }
        }

        return result.toString();
    }
}
