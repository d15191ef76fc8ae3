package ru.dalvetix.managers.file;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; its only role is its own class name.
 */
public class AppFileProvider extends FileProvider {
}
