package com.welveno.startover_lib.net;


public interface BaseRepository {
}
