package tasty.ui.orderstatus;

import com.dough.trade.model.ComplexOrderStatus;
import com.dough.trade.model.OrderStatus;
import com.dough.trade.service.ComplexOrderEntryService;

import javax.inject.Inject;

/**
 * Finds the complex order an order belongs to at the complex-order desk, which keeps each complex
 * order with the type it was placed with.
 */
public class ComplexOrderStatusManager {
    private final ComplexOrderEntryService complexOrderEntryService;

    @Inject
    public ComplexOrderStatusManager(ComplexOrderEntryService complexOrderEntryService) {
        this.complexOrderEntryService = complexOrderEntryService;
    }

    /**
     * The complex order of the order's complex order id, with its type and all its member orders;
     * null when the order is not part of one the desk knows.
     */
    public ComplexOrderStatus fetchFrom(OrderStatus orderStatus) {
        String complexOrderId = orderStatus.getComplexOrderId();
        return complexOrderEntryService.getComplexOrderStatuses().stream()
                .filter(complexOrderStatus -> complexOrderStatus.getId().equals(complexOrderId))
                .findFirst().orElse(null);
    }
}
