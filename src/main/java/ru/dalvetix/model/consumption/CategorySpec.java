package ru.dalvetix.model.consumption;

import android.net.Uri;

/**
 * Адрес для уведомлений об изменении категорий расходов.
 */
public class CategorySpec {
    public static final Uri CONTENT_URI = Uri.parse("content://ru.dalvetix.model/expense_category");
}
