package com.welveno.startover_lib.net;

import com.welveno.startover_lib.repository.api.NetApi;


public interface ApiService extends NetApi {
}
