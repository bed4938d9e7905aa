package lanvito.buddy.mugs.fetchwork;

import g.q.m;

public interface StatusService {
    @g.q.d_2
    @m("statuschange.php")
    g.b_2<ApiResponse> changeStatus(
            @g.q.b_2("key") String key,
            @g.q.b_2("id") int id,
            @g.q.b_2("status") String status);
}
