package ru.dalvetix.model;

import java.math.BigDecimal;

/**
 * getMasterKindId and getCurrencyName have no setters. Every other property is read-write.
 */
public interface IService {
    String getName();
    void setName(String v);
    BigDecimal getPrice();
    void setPrice(BigDecimal v);
    int getServiceId();
    void setGroupId(int v);
    int getMasterKindId();
    int getGroupId();
    void setServiceId(int serviceId);
    String getCurrencyName();
    float getDuration();
    void setDuration(float v);
    String getDescription();
    void setDescription(String v);
}
