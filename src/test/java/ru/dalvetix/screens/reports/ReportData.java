package ru.dalvetix.screens.reports;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.api.ApiProvider;
import app.api.callbacks.ContactCallback;
import app.api.callbacks.CustomerGroupCallback;
import app.api.callbacks.RequestManager;
import ru.dalvetix.model.Contact;
import ru.dalvetix.model.Event;
import ru.dalvetix.model.EventService;
import ru.dalvetix.model.Service;
import ru.dalvetix.model.consumption.Category;
import ru.dalvetix.model.customergroups.CustomerGroup;
import ru.dalvetix.model.stock.MovementItem;
import ru.dalvetix.model.stock.Stock;
import ru.dalvetix.model.stock.StockBrand;
import ru.dalvetix.model.stock.StockItem;
import ru.dalvetix.model.consumption.Consume;
import testing.Accounts;
import testing.Ui;

/** Report data made through the app's own requests: services, clients, groups, visits, expenses and stock. */
public final class ReportData {

    private ReportData() {
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(AtomicReference<Object> result) {
        Ui.idleUntil(() -> result.get() != null);
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        return (T) result.get();
    }

    public static Service service(String name, int price) {
        Service service = new Service();
        service.name = name;
        service.price = new BigDecimal(price);
        service.duration = 1;
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().postService(service, Accounts.callback(result));
        return await(result);
    }

    public static Contact client(String name) {
        Contact contact = new Contact();
        contact.name = name;
        contact.phone = "+5511" + (10000000 + (int) (Math.random() * 89999999));
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().postContactWithPhoto(contact, Accounts.callback(result), true, false);
        return await(result);
    }

    /** A visit at the given hour of the date; done when received is not null (with that money received). */
    public static Event visit(Contact client, Date date, int hour, Integer received, Service... services) {
        Event event = new Event();
        event.contact = client;
        event.date = date;
        event.start_slot = hour;
        event.duration = 1;
        event.images = new ArrayList<>();
        event.event_services = new ArrayList<>();
        for (Service service : services) {
            EventService es = new EventService();
            es.service_id = service.id;
            es.name = service.name;
            es.price = service.price;
            es.price_with_discount = service.price;
            es.duration = service.duration;
            event.event_services.add(es);
        }
        if (received != null) {
            event.received_money = new BigDecimal(received);
        }
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().postEventToMaster(0, event, null, null, false, Accounts.callback(result));
        Event saved = await(result);
        if (received == null) {
            return saved;
        }
        result.set(null);
        RequestManager.getInstance().postEventAction(saved, Accounts.callback(result), RequestManager.EventAction.DO);
        return await(result);
    }

    public static CustomerGroup group(String name, Contact... members) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("contact_group[name]", name);
        AtomicReference<Object> result = new AtomicReference<>();
        ApiProvider.getApi().postContactGroup(params, new CustomerGroupCallback(RequestManager.getInstance(), Accounts.callback(result)));
        CustomerGroup group = await(result);
        for (Contact member : members) {
            JsonObject body = new JsonObject();
            JsonObject groups = new JsonObject();
            JsonArray ids = new JsonArray();
            ids.add(group.id);
            groups.add("add_group_ids", ids);
            body.add("contact", new JsonObject());
            body.getAsJsonObject("contact").add("groups", groups);
            result.set(null);
            ApiProvider.getApi().updateContactGroups(member.id, RequestManager.getInstance().getSessionKey(), body,
                    new ContactCallback(RequestManager.getInstance(), Accounts.callback(result), true));
            await(result);
        }
        return group;
    }

    public static Category category(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("expense_category[name]", name);
        AtomicReference<Object> result = new AtomicReference<>();
        ApiProvider.getApi().postExpenseCategory(params, Accounts.callback(result));
        return await(result);
    }

    public static Consume expense(Date date, int amount, Category category) {
        Consume consume = new Consume();
        consume.expense_category = category;
        consume.date = date;
        consume.amount = new BigDecimal(amount);
        return RequestManager.getInstance().saveConsume(consume, null);
    }

    public static Stock stock(String name) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiProvider.getApi().postStock(named(name), Accounts.callback(result));
        return await(result);
    }

    public static StockBrand brand(String name) {
        AtomicReference<Object> result = new AtomicReference<>();
        ApiProvider.getApi().postStockBrand(named(name), Accounts.callback(result));
        return await(result);
    }

    /** A stock item of the warehouse and brand that received quantity pieces worth totalPrice today. */
    public static StockItem stockIncome(String name, Stock stock, StockBrand brand, int quantity, int totalPrice) {
        StockItem item = new StockItem();
        item.name = name;
        item.stock_id = stock.id;
        item.stock_item_brand_id = brand.id;
        item.active = true;
        AtomicReference<Object> result = new AtomicReference<>();
        RequestManager.getInstance().saveStockItem(item, Accounts.callback(result));
        StockItem saved = await(result);
        result.set(null);
        RequestManager.getInstance().postStockMovement(MovementItem.OperationType.income, saved.id, quantity,
                new BigDecimal(totalPrice), "", new Date(), null, null, Accounts.callback(result));
        await(result);
        return saved;
    }

    private static HashMap<String, String> named(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_key", RequestManager.getInstance().getSessionKey());
        params.put("name", name);
        params.put("active", "true");
        return params;
    }
}
