/*
 * Each constant renders one category of preflight confirmation notes as newline-separated text and
 * carries the PreflightResult keys it is registered under. Every formatter rebuilds the note list
 * from the result through ConfirmationNoteUtil.createNotes, filters it, and joins the messages.
 * Three categories filter by note type; deposit-funds notes are picked by code instead.
 */
package tasty.ui.boule;

import com.dough.boule.Key;
import com.dough.orderEntry.model.PreflightResult;
import com.dough.trade.model.confirmation.ConfirmationNote;
import com.dough.trade.model.confirmation.ConfirmationNoteType;
import com.dough.trade.util.ConfirmationNoteUtil;

import java.util.function.Predicate;
import java.util.stream.Collectors;

public enum UiPreflightResultMulti implements UiBouleMultiField<PreflightResult> {

    /**
     * ERROR and WARNING share the same keys; INFO is keyed on notes instead of
     * warningDetailMessages.
     */
    ERROR_MESSAGES(
            result -> getDelimitedConfirmationNotes(result, ConfirmationNoteType.ERROR),
            PreflightResult.Property.warningDetailMessages,
            PreflightResult.Property.errorContainer),
    WARNING_MESSAGES(
            result -> getDelimitedConfirmationNotes(result, ConfirmationNoteType.WARNING),
            PreflightResult.Property.warningDetailMessages,
            PreflightResult.Property.errorContainer),
    INFO_MESSAGES(
            result -> getDelimitedConfirmationNotes(result, ConfirmationNoteType.INFO),
            PreflightResult.Property.notes,
            PreflightResult.Property.errorContainer),
    /**
     * Matches on note codes rather than type, so one note can appear here and also under errors or
     * warnings.
     */
    DEPOSIT_FUNDS_MESSAGES(
            result -> getFilteredConfirmationNotes(result, UiPreflightResultMulti::isDepositFundsCode),
            PreflightResult.Property.warningDetailMessages,
            PreflightResult.Property.errorContainer)
    ;

    // FIELDS
    private final Key[] keys;
    private final UiFormatter<PreflightResult> formatter;

    UiPreflightResultMulti(final UiFormatter<PreflightResult> formatter, final Key... keys) {
        this.formatter = formatter;
        this.keys = keys;
    }

    @Override
    public Key[] getKeys() {
        return keys;
    }

    @Override
    public UiFormatter<PreflightResult> getFormatter() {
        return formatter;
    }

    /**
     * Keeps the notes that match the filter and joins their messages with "\n"; when none match,
     * the joined result is an empty string.
     */
    private static String getFilteredConfirmationNotes(final PreflightResult preflightResult,
            final Predicate<ConfirmationNote> filter) {
        return ConfirmationNoteUtil.createNotes(preflightResult).stream()
            .filter(filter)
            .map(ConfirmationNote::getMessage)
            .collect(Collectors.joining("\n"));
    }

    /**
     * Matches by exact enum equality on the note type.
     */
    private static String getDelimitedConfirmationNotes(final PreflightResult preflightResult,
            final ConfirmationNoteType confirmationNoteType) {
        return getFilteredConfirmationNotes(preflightResult,
                confirmationNote -> confirmationNote.getType() == confirmationNoteType);
    }

    /**
     * True when the note's code contains any deposit-funds code as a substring; a null code never
     * matches, and an empty code set matches nothing.
     */
    private static boolean isDepositFundsCode(final ConfirmationNote confirmationNote) {
        return ConfirmationNoteUtil.DEPOSIT_FUNDS_CODES.stream()
                .anyMatch(code -> confirmationNote.getCode() != null && confirmationNote.getCode().contains(code));
    }
}
