package org.fenmevex.moml.core.framework;

/**
 * Holds nothing; CalendarEventDispatcher makes one and lets it go.
 */
final class ViewPlaceholder {
}
