package tasty.ui.portfolioanalysis;

import com.dough.pricing.TheoPricingInput;
import com.dough.trade.model.CostBuilder;
import com.dough.trade.model.OrderEntryLeg;
import com.dough.trade.model.PositionEntry;
import com.dough.trade.model.Quote;
import com.dough.trade.model.SecurityEntry;
import com.dough.tw.riskcalculator.PositionRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Header row of one expiration of a group, holding the order-leg rows and then the position rows
 * of options expiring that day.
 */
public class OptionExpirationHeaderRowEntry extends BasePortfolioRiskAnalysisRowEntry {
  private final Date expirationDate;
  private final List<OrderEntryLegRowEntry> orderEntryLegRowEntries = new ArrayList<>();
  private final List<PositionEntryRowEntry> positionEntryRowEntries = new ArrayList<>();
  private Date evaluateAt;

  public OptionExpirationHeaderRowEntry(PriceSliceGroup priceSliceGroup, Date expirationDate) {
    super(priceSliceGroup);
    this.expirationDate = expirationDate;
    registerForTearDown(() -> rowEntryStream().collect(Collectors.toList()).forEach(SecurityEntryRowEntry::tearDown));
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  /**
   * A new row for the entry, added to sourceRows too; empty when a leg of the same security
   * updated its row, the position already has one, or the entry is neither.
   */
  public Optional<SecurityEntryRowEntry> add(Quote quote, SecurityEntry securityEntry, TheoPricingInput theoPricingInput,
      List<BasePortfolioRiskAnalysisRowEntry> sourceRows) {
    final SecurityEntryRowEntry row;
    if (securityEntry instanceof OrderEntryLeg) {
      final Optional<OrderEntryLegRowEntry> existing = findMatchingOrderLeg(securityEntry);
      if (existing.isPresent()) {
        existing.get().updateOrderEntryLeg((OrderEntryLeg) securityEntry);
        return Optional.empty();
      }
      final OrderEntryLegRowEntry legRow = new OrderEntryLegRowEntry(getPriceSliceGroup(), quote, (OrderEntryLeg) securityEntry, theoPricingInput, this);
      orderEntryLegRowEntries.add(legRow);
      row = legRow;
    } else if (securityEntry instanceof PositionEntry && rowEntryStream().noneMatch(it -> it.getSecurityEntry().equals(securityEntry))) {
      final PositionEntryRowEntry positionRow = new PositionEntryRowEntry(getPriceSliceGroup(), quote, (PositionEntry) securityEntry, theoPricingInput, this);
      positionEntryRowEntries.add(positionRow);
      row = positionRow;
    } else {
      return Optional.empty();
    }
    sourceRows.add(row);
    return Optional.of(row);
  }

  /**
   * Takes out the entry's row and returns it, not torn down.
   */
  public Optional<SecurityEntryRowEntry> remove(SecurityEntry securityEntry) {
    final List<? extends SecurityEntryRowEntry> rows = securityEntry instanceof OrderEntryLeg ? orderEntryLegRowEntries : positionEntryRowEntries;
    for (Iterator<? extends SecurityEntryRowEntry> iterator = rows.iterator(); iterator.hasNext(); ) {
      final SecurityEntryRowEntry row = iterator.next();
      if (row.getSecurityEntry().equals(securityEntry)) {
        iterator.remove();
        return Optional.of(row);
      }
    }
    return Optional.empty();
  }

  public List<OrderEntryLegRowEntry> getOrderEntryLegRowEntries() {
    return orderEntryLegRowEntries;
  }

  public List<PositionEntryRowEntry> getPositionEntryRowEntries() {
    return positionEntryRowEntries;
  }

  /**
   * Order-leg rows, then position rows: the order of the position requests.
   */
  public Stream<? extends SecurityEntryRowEntry> rowEntryStream() {
    return Stream.concat(orderEntryLegRowEntries.stream(), positionEntryRowEntries.stream());
  }

  /**
   * The order-leg row of the entry's security.
   */
  public Optional<OrderEntryLegRowEntry> findMatchingOrderLeg(SecurityEntry securityEntry) {
    return orderEntryLegRowEntries.stream()
        .filter(row -> row.getSecurityEntry().getSecurity().equals(securityEntry.getSecurity()))
        .findFirst();
  }

  public boolean isEmpty() {
    return orderEntryLegRowEntries.isEmpty() && positionEntryRowEntries.isEmpty();
  }

  public int size() {
    return orderEntryLegRowEntries.size() + positionEntryRowEntries.size();
  }

  /**
   * The rows' requests, valued at the evaluation day, or now when none is set.
   */
  public List<PositionRequest> buildPositionRequests() {
    final Date date = null == evaluateAt ? new Date() : evaluateAt;
    return rowEntryStream().map(row -> row.buildPositionRequest(date)).collect(Collectors.toList());
  }

  public void updateTheoNetLiqChangeSummaries(List<CostBuilder> summaries) {
    rowEntryStream().forEach(row -> row.updateTheoNetLiqChangeSummaries(summaries));
  }

  public void updateGreeksSummaries(List<GreeksResult> summaries) {
    rowEntryStream().forEach(row -> row.updateGreeksResultsSummaries(summaries));
  }

  public void appendPriceSliceCells(Collection<BasePriceCell> cells) {
    rowEntryStream().forEach(row -> cells.addAll(row.getPriceSliceCells()));
  }

  /**
   * The day to value the expiration's options at.
   */
  public void setEvaluateAt(Date date) {
    this.evaluateAt = date;
  }

  public void refreshImpliedVolatility() {
    rowEntryStream().forEach(SecurityEntryRowEntry::refreshImpliedVolatility);
  }
}
