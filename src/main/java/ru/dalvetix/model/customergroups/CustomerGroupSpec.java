package ru.dalvetix.model.customergroups;

import android.net.Uri;

/**
 * Адрес для уведомлений об изменении групп клиентов.
 */
public class CustomerGroupSpec {
    public static final Uri CONTENT_URI = Uri.parse("content://ru.dalvetix.model/customer_group");
}
