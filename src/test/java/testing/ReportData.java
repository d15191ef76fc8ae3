/*
 * Builds report test data by sending the app's own requests, most of them waited out on the main
 * looper through Ui.call, so each returned object carries the id the server gave it. Later helpers
 * take earlier results as input: visits need a saved client and service, group members need saved
 * contacts, and stock items need a saved warehouse and brand. The requests read the request
 * manager's session key, so a session must exist before any helper runs.
 */
package testing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import app.api.ApiProvider;
import app.api.callbacks.ContactCallback;
import app.api.callbacks.CustomerGroupCallback;
import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.consumption.Consume;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockCategory;
import ru.dalvetix.model.stock.StockItem;

/** Report data made through the app's own requests: clients, groups, visits done, expenses and stock. */
public final class ReportData {

    private ReportData() {
    }

    /** A client with a phone number of its own. */
    public static Contact client(String name) {
        // The random part runs from 0 to 89999998, so the suffix is always eight digits (10000000
        // to 99999998); numbers are random, not guaranteed distinct.
        return Visits.contact(name, "+5511" + (10000000 + (int) (Math.random() * 89999999)));
    }

    /** A visit at the given hour of the date; done when received is not null (with that money received). */
    public static Event visit(Contact client, Date date, int hour, Integer received, Service service) {
        Event event = Visits.event(client, service, date, hour);
        // With no money received, the visit is only saved as booked.
        if (received == null) {
            return Visits.save(event);
        }
        // The money is set before saving so it goes with the saved visit; the DO action then marks
        // it done, and that answer is returned.
        event.received_money = new BigDecimal(received);
        Event saved = Visits.save(event);
        return Ui.call(cb -> RequestManager.getInstance().postEventAction(saved, cb, RequestManager.EventAction.DO));
    }

    public static CustomerGroup group(String name, Contact... members) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("contact_group[name]", name);
        // The group is created first because each member's update needs its id.
        CustomerGroup group = Ui.call(cb -> ApiProvider.getApi().postContactGroup(params, new CustomerGroupCallback(RequestManager.getInstance(), cb)));
        // One update request per member, each adding only this group's id; with no members the
        // group is returned empty.
        for (Contact member : members) {
            JsonObject body = new JsonObject();
            JsonObject groups = new JsonObject();
            JsonArray ids = new JsonArray();
            ids.add(group.id);
            groups.add("add_group_ids", ids);
            body.add("contact", new JsonObject());
            body.getAsJsonObject("contact").add("groups", groups);
            Ui.<Contact>call(cb -> ApiProvider.getApi().updateContactGroups(member.id, RequestManager.getInstance().getSessionKey(), body,
                    new ContactCallback(RequestManager.getInstance(), cb, true)));
        }
        return group;
    }

    public static Category category(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("expense_category[name]", name);
        return Ui.call(cb -> ApiProvider.getApi().postExpenseCategory(params, cb));
    }

    public static Consume expense(Date date, int amount, Category category) {
        Consume consume = new Consume();
        consume.expense_category = category;
        consume.date = date;
        consume.amount = new BigDecimal(amount);
        // Unlike the other helpers, this skips Ui.call: saveConsume gets no callback and its
        // return value is handed back as is.
        return RequestManager.getInstance().saveConsume(consume, null);
    }

    public static Stock stock(String name) {
        return Ui.call(cb -> ApiProvider.getApi().postStock(named(name), cb));
    }

    public static StockBrand brand(String name) {
        return Ui.call(cb -> ApiProvider.getApi().postStockBrand(named(name), cb));
    }

    /** A stock item of the warehouse and brand that received quantity pieces worth totalPrice today. */
    public static StockItem stockIncome(String name, Stock stock, StockBrand brand, int quantity, int totalPrice) {
        StockItem item = new StockItem();
        item.name = name;
        item.stock_id = stock.id;
        item.stock_item_brand_id = brand.id;
        item.active = true;
        // The item is saved without a quantity; its stock arrives through the income movement
        // below, priced at totalPrice in all and dated now.
        StockItem saved = Ui.call(cb -> RequestManager.getInstance().saveStockItem(item, cb));
        Ui.<MovementItem>call(cb -> RequestManager.getInstance().postStockMovement(MovementItem.OperationType.income, saved.id, quantity,
                new BigDecimal(totalPrice), "", new Date(), null, null, cb));
        return saved;
    }

    /** Warehouse "Main" with category "Hair" and brand "Acme"; with a quantity, "Shampoo X" at 1200 a piece is in stock there too. */
    public static StockItem shampoo(int quantity) {
        Stock main = stock("Main");
        StockCategory hair = Ui.call(cb -> ApiProvider.getApi().postStockCategory(main.id, named("Hair"), cb));
        StockBrand acme = brand("Acme");
        // With zero quantity the warehouse, category and brand still exist, but no item is made
        // and null is returned.
        if (quantity == 0) {
            return null;
        }
        StockItem item = new StockItem();
        item.name = "Shampoo X";
        item.stock_id = main.id;
        item.stock_item_category_id = hair.id;
        item.stock_item_brand_id = acme.id;
        item.price = new BigDecimal(1200);
        // Here the quantity is set on the item itself rather than through a movement as in
        // stockIncome.
        item.quantity = quantity;
        item.active = true;
        return Ui.call(cb -> RequestManager.getInstance().saveStockItem(item, cb));
    }

    /**
     * Shared by warehouse, brand and category requests; a new map each call, so callers can't
     * affect one another's parameters.
     */
    private static HashMap<String, String> named(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("name", name);
        params.put("active", "true");
        return params;
    }
}
