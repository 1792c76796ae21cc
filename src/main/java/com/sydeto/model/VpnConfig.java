/*
 * Named group of servers sharing a region, as fetched by ServerFinder.
 */
package com.sydeto.model;

import java.util.List;

public class VpnConfig {
    public String region;
    public String name;
    public List<Vpn> vpns;
}
