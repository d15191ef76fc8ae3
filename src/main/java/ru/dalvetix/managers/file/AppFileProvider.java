package ru.dalvetix.managers.file;

import compat.core.content.SupportFileProvider;

/**
 * Adds nothing to SupportFileProvider; its only role is its own class name.
 */
public class AppFileProvider extends SupportFileProvider {
}
