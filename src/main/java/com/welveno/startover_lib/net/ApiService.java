package com.welveno.startover_lib.net;

import com.welveno.startover_lib.repository.api.NetApi;

import kotlin.Metadata;

@Metadata(d1 = {"\u0000\n\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\bf\u0018\u00002\u00020\u0001¨\u0006\u0002"}, d2 = {"Lcom/welveno/startover_lib/net/ApiService;", "Lcom/welveno/startover_lib/repository/api/NetApi;", "startover_lib_release"}, k = 1, mv = {1, 8, 0}, xi = 48)
public interface ApiService extends NetApi {
}
