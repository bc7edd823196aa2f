/*
 * Empty class with no fields or methods of its own.
 */
package com.torvibex.baomingyi.model;

public class ReportCardRemovedEvent {
}
