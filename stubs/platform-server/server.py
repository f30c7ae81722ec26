#!/usr/bin/env python3
"""Stand-in for the GPS tracking platform the app talks to.

The real platform (which commands the tracking devices) cannot be had, so this plain Python 3
(standard library only) server takes its place:
  * the HTTP API under /api/ (HttpUtil, base URL = setting server_url), routes case-insensitive,
    every answer HTTP 200 with a UTF-8 JSON body;
  * the push socket (PushService, TCP text protocol, setting push_server_ip, port 30007);
  * POST /admin/push {"account","type","title","content"}: the platform side of a push message;
    POST /admin/reset: back to the seed data.
Its store lives in memory for the run, seeded from seed.json beside this file.
The E1..E22 marks below number the API's endpoints.

Usage: python3 stubs/platform-server/server.py (HTTP 127.0.0.1:8090, push 127.0.0.1:30007)
"""
import copy, datetime as dt, hashlib, json, math, os, re, socketserver
import threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

SEED_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json')
START = dt.datetime.now().replace(second=0, microsecond=0)
STATUS_NAMES = {1: '行驶', 2: '静止', 3: '离线', 0: '未使用'}
TOKEN_SECRET = 'TOKEN_SECRET_PLACEHOLDER'  # the constants PushService.java holds
AUTH_SECRET = 'AUTH_SECRET_PLACEHOLDER'
LOCK = threading.RLock()


def md5(text):
    return hashlib.md5(text.encode('utf-8')).hexdigest()


def fmt(t, sep=' '):
    return t.strftime('%Y-%m-%d' + sep + '%H:%M:%S')


def to_baidu(lng, lat):  # raw GPS -> (GCJ-02, BD-09), a fixed offset is enough here
    return (lng + 0.0049, lat - 0.0027), (lng + 0.0114, lat + 0.0033)


def km(a, b):
    (lng1, lat1), (lng2, lat2) = a, b
    p1, p2 = math.radians(lat1), math.radians(lat2)
    h = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 12742 * math.asin(math.sqrt(h))


def bearing(a, b):
    dx = (b[0] - a[0]) * math.cos(math.radians(a[1]))
    return int(math.degrees(math.atan2(dx, b[1] - a[1]))) % 360


def make_track(dev, end):
    """Trips between the device's waypoints: 20 min driving (a point a minute), 40 min stops,
    the last trip ending at `end`. Returns (points, trips as lists of point indexes)."""
    route, points, trips = dev['Route'], [], []
    legs = len(route) - 1
    t = end - dt.timedelta(minutes=legs * 20 + (legs - 1) * 40)
    for i in range(legs):
        (x0, y0), (x1, y1) = route[i], route[i + 1]
        trip, prev = [], None
        for j in range(21):
            f = j / 20
            bump = math.sin(f * math.pi) * 0.002  # a gentle curve instead of a straight line
            pos = (x0 + (x1 - x0) * f - (y1 - y0) * bump * 10, y0 + (y1 - y0) * f + (x1 - x0) * bump * 10)
            dist = km(prev, pos) if prev else 0.0
            (mlng, mlat), (blng, blat) = to_baidu(*pos)
            n = len(points)
            points.append({'TracklogID': str(dev['TerId'] * 100000 + n), 'Longitude': round(pos[0], 6),
                           'Latitude': round(pos[1], 6), 'MLongitude': round(mlng, 6), 'MLatitude': round(mlat, 6),
                           'BLongitude': round(blng, 6), 'BLatitude': round(blat, 6),
                           'LocateTime': fmt(t + dt.timedelta(minutes=j), 'T'),
                           'LocateType': 2 if n % 9 == 4 else 1, 'Speed': round(dist * 60, 1),
                           'Direction': bearing(prev, pos) if prev else bearing(route[i], route[i + 1]),
                           'Mileage': round(dist, 3)})
            trip.append(n)
            prev = pos
        trips.append(trip)
        t += dt.timedelta(minutes=60)
    for n, key in dev.get('Blank', []):  # [point index, key] the device sent empty (seed.json)
        points[n][key] = ''
    return points, trips


class Store:
    def __init__(self, seed):
        self.users = {u['Account']: u for u in seed['users']}
        self.follows = {u['Account']: set(u.get('Follows', [])) for u in seed['users']}
        self.agents = seed['agents']
        self.devices = {}
        for d in seed['devices']:
            d = dict(d, UseStatus=d.get('UseStatus', 1), Alarm=d.get('Alarm', ''))
            d['LocateAt'] = START - dt.timedelta(minutes=d['Ago'])
            d['Track'], d['Trips'] = make_track(d, d['LocateAt'])
            d['Orders'] = copy.deepcopy(seed['orders'])
            self.devices[d['TerId']] = d
        self.fences = {f['FenceId']: self.fence(f) for f in seed['fences']}
        self.bindings = [dict(b) for b in seed['bindings']]
        self.last_fence = max(self.fences, default=0)  # fence ids are never given twice
        self.sent = []  # every command the app sent, for a look at /admin/sent

    @staticmethod
    def fence(f):
        f = dict({'CoordType': 0, 'CreateTime': fmt(START, 'T'), 'UpdateTime': fmt(START, 'T'),
                  'UpdateUser': f.get('CreateUser', ''), 'Remark': ''}, **f)
        try:
            c, r = f['BRegion'].split(';')
            lng, lat = (float(v) for v in c.split(','))
            f['MRegion'] = '%.6f,%.6f;%s' % (lng - 0.0065, lat - 0.0060, r)
        except ValueError:
            f['MRegion'] = f['BRegion']
        return f

    # users and what they see
    def user(self, account):
        account = account or ''
        for _ in range(3):  # the app may send the account URL-encoded once or twice
            if account in self.users:
                return self.users[account]
            account = unquote_plus(account)
        return None

    def login(self, p):
        u = self.user(p.get('account'))
        return u if u and md5(u['Password']) == str(p.get('password', '')).lower() else None

    def subtree(self, agent_id):
        ids, todo = set(), [agent_id]
        while todo:
            a = todo.pop()
            ids.add(a)
            todo += [g['AgentID'] for g in self.agents if g['ParentID'] == a and g['AgentID'] not in ids]
        return ids

    def visible(self, u, agent_id=None):
        agents = self.subtree(u['AgentId']) if u.get('AgentId') else set()
        if agent_id:
            agents &= self.subtree(agent_id)
        return [d for d in self.devices.values()
                if (d.get('Owner') == u['Account'] and not agent_id) or d.get('Agent') in agents]

    def device_of(self, u, ter_id):
        return next((d for d in self.visible(u) if str(d['TerId']) == str(ter_id)), None)

    # the device object of the device lists and the location tab
    def device_json(self, d, followed):
        now = dt.datetime.now()
        last = d['Track'][-1]
        moving, online = d['RunStatus'] == 1, d['RunStatus'] in (1, 2)
        com = START - dt.timedelta(minutes=0 if moving else 1 + d['TerId'] % 3) if online else d['LocateAt']
        mins = int((now - d['LocateAt']).total_seconds() // 60) if not moving else 0
        n = d['TerId']
        span = '%d天%d小时' % divmod(mins // 60, 24) if mins >= 1440 else '%d小时%d分' % divmod(mins, 60)
        return {'TerId': n, 'TerName': d['TerName'], 'IMEI': d['IMEI'], 'TerTypeCode': d['TerTypeCode'],
                'AlarmContent': d['Alarm'], 'FullStatusDescription': '报警' if d['Alarm'] else STATUS_NAMES[d['RunStatus']],
                'AlarmTime': fmt(d['LocateAt'] - dt.timedelta(minutes=5)) if d['Alarm'] else '',
                'LastComTime': fmt(com), 'IsAttent': n in followed,
                'Direction': last['Direction'], 'LocateType': 1,
                'Longitude': last['Longitude'], 'Latitude': last['Latitude'],
                'MLongitude': last['MLongitude'], 'MLatitude': last['MLatitude'],
                'BLongitude': last['BLongitude'], 'BLatitude': last['BLatitude'],
                'PowerRate': 95 - (n * 7) % 60, 'GpsRate': str(6 + n % 6) if online else '0',
                'GsmRate': str(10 + (n * 3) % 20), 'DipperRate': str(n % 5),
                'Speed': last['Speed'] if moving else 0, 'StopTime': '' if moving else fmt(d['LocateAt']),
                'RunStatus': d['RunStatus'], 'RunStatusName': STATUS_NAMES[d['RunStatus']],
                'LocateTime': fmt(d['LocateAt']), 'StopTimeSpan': span,
                'UseStatus': d['UseStatus']}


def cond_match(cond, d, follows):
    """The WHERE fragments the app sends as condition; unknown fragments filter nothing."""
    m = re.search(r"TerName\s+like\s+'%(.*?)%'\s+or", cond, re.I | re.S)
    if m:
        kw = m.group(1).replace("''", "'").lower()
        if kw not in d['TerName'].lower() and kw not in d['IMEI'].lower():
            return False
    m = re.search(r'RunStatus\s*IN\s*\(([\d,\s]*)\)', cond, re.I)
    if m and str(d['RunStatus']) not in [v.strip() for v in m.group(1).split(',')]:
        return False
    m = re.search(r'RunStatus\s*=\s*(\d+)', cond, re.I)
    if m and d['RunStatus'] != int(m.group(1)):
        return False
    if re.search(r'LEN\s*\(\s*ISNULL\s*\(\s*AlarmContent', cond, re.I) and not d['Alarm']:
        return False
    m = re.search(r'UseStatus\s*=\s*(\d+)', cond, re.I)
    if m and d['UseStatus'] != int(m.group(1)):
        return False
    if re.search(r'IsAttent\s*>\s*0', cond, re.I) and d['TerId'] not in follows:
        return False
    return True


def result(ok, msg='', extra=0):
    return {'IsSuccess': ok, 'Msg': msg, 'ExtraData': extra}


def parse_time(text, end=False):
    text = (text or '').replace('T', ' ').strip()
    for f, pad in (('%Y-%m-%d %H:%M:%S', 0), ('%Y-%m-%d %H:%M', 59), ('%Y-%m-%d', 86399)):
        try:
            return dt.datetime.strptime(text, f) + dt.timedelta(seconds=pad if end else 0)
        except ValueError:
            pass
    return None


def region_ok(text):
    return bool(re.fullmatch(r'\s*-?[\d.]+(E-?\d+)?\s*,\s*-?[\d.]+(E-?\d+)?\s*;\s*\d+(\.\d+)?\s*', str(text or ''), re.I))


# ---- HTTP endpoints: each takes (store, params) and returns what goes out as JSON ----

def e_login(s, p):  # E1
    u = s.login(p)
    return result(True, '登录成功', str(u['UserId'])) if u else result(False, '用户名或密码错误', '')


def e_devices(s, p):  # E2, E3
    u = s.login(p)
    if not u:
        return {'TotalItems': 0, 'TotalPages': 0, 'Items': []}
    follows = s.follows[u['Account']]
    found = [d for d in s.visible(u, int(p['agentid']) if str(p.get('agentid', '')).isdigit() else None)
             if cond_match(str(p.get('condition') or ''), d, follows)]
    field = str(p.get('sortfield') or 'VirSortField').lower()
    items = [s.device_json(d, follows) for d in found]
    if field in ('tername', 'lastcomtime'):
        key = {'tername': 'TerName', 'lastcomtime': 'LastComTime'}[field]
        items.sort(key=lambda i: i[key])
    if str(p.get('sortway', 'ASC')).upper() == 'DESC':
        items.reverse()
    index, size = max(int(p.get('pageindex') or 1), 1), max(int(p.get('pagesize') or 10), 1)
    return {'TotalItems': len(items), 'TotalPages': (len(items) + size - 1) // size,
            'Items': items[(index - 1) * size:index * size]}


def e_count(s, p):  # E4
    u = s.user(p.get('account'))
    devs = s.visible(u) if u else []
    return {'TerAllCount': len(devs), 'TerOnlineCount': sum(d['RunStatus'] in (1, 2) for d in devs)}


def e_location(s, p):  # E5
    d = s.devices.get(int(p['id'])) if str(p.get('id', '')).isdigit() else None
    return s.device_json(d, set().union(*s.follows.values())) if d else {}  # no account here: anyone's follow


def e_address(s, p):  # E6
    try:
        lat, lng = float(p.get('lat')), float(p.get('lng'))
    except (TypeError, ValueError):
        return '查询出错'
    if abs(lat) < 1e-6 and abs(lng) < 1e-6:
        return '没有查询到数据'
    city = '广东省广州市' if lat > 22.9 else '广东省深圳市'  # the seed devices are around these two
    return '%s 北纬%.5f 东经%.5f 附近' % (city, lat, lng)


def fence_items(s, ter_id):
    out = []
    for b in s.bindings:
        if str(b['TerId']) == str(ter_id) and b['FenceId'] in s.fences:
            f = dict(s.fences[b['FenceId']], AlarmType=b['AlarmType'],
                     TerCount=sum(x['FenceId'] == b['FenceId'] for x in s.bindings))
            out.append({'FenceId': b['FenceId'], 'AlarmType': b['AlarmType'], 'TerId': b['TerId'], 'Fence': f})
    return out


def e_fences(s, p):  # E7
    return fence_items(s, p.get('terid'))


def new_fence(s, u, name, region, ter_id, alarm):
    s.last_fence += 1
    fid = s.last_fence
    s.fences[fid] = s.fence({'FenceId': fid, 'Name': name, 'FenceType': 1, 'BRegion': region,
                             'CreateTime': fmt(dt.datetime.now(), 'T'), 'UpdateTime': fmt(dt.datetime.now(), 'T'),
                             'CreateUser': u['Account']})
    s.bindings.append({'TerId': int(ter_id), 'FenceId': fid, 'AlarmType': int(alarm)})
    return fid


def drop_fence(s, fid):
    s.fences.pop(fid, None)
    s.bindings = [b for b in s.bindings if b['FenceId'] != fid]


def e_save_one_key(s, p):  # E8
    u = s.login(p)
    if not u:
        return result(False, '用户名或密码错误')
    if not s.device_of(u, p.get('terid')) or not region_ok(p.get('bregion')):
        return result(False, '一键围栏参数不完整')
    name = str(p.get('fencename') or '')
    for f in fence_items(s, p['terid']):  # one one-key fence per device: the new one replaces it
        if f['Fence']['Name'] == name:
            drop_fence(s, f['FenceId'])
    return result(True, '一键围栏设置成功', new_fence(s, u, name, p['bregion'], p['terid'], p.get('alarmtype', 2)))


def e_delete_fence(s, p):  # E9
    if not s.login(p):
        return result(False, '用户名或密码错误')
    fid = int(p['id']) if str(p.get('id', '')).isdigit() else 0
    if fid not in s.fences:
        return result(False, '围栏不存在')
    drop_fence(s, fid)
    return result(True, '删除成功')


def e_post_fence(s, p):  # E10
    u = s.login(p)
    if not p.get('fencename') or not region_ok(p.get('bregion')):
        return result(False, '围栏参数不完整')
    if not u or not s.device_of(u, p.get('terid')):
        return result(False, '用户名或密码错误')
    return result(True, '创建成功', new_fence(s, u, p['fencename'], p['bregion'], p['terid'], p.get('alarmtype') or 0))


def e_put_fence(s, p):  # E11
    u = s.login(p)
    if not u:
        return result(False, '用户名或密码错误')
    m = {k.lower(): v for k, v in (p.get('model') or {}).items()}
    fid = int(m['fenceid']) if str(m.get('fenceid', '')).isdigit() else 0
    if fid not in s.fences or not region_ok(m.get('bregion')) or not s.device_of(u, p.get('terid')):
        return result(False, '围栏不存在或参数不完整')
    old = s.fences[fid]
    s.fences[fid] = s.fence(dict(old, Name=m.get('name', old['Name']), BRegion=m['bregion'],
                                 FenceType=int(m.get('fencetype') or 1), UpdateTime=fmt(dt.datetime.now(), 'T'),
                                 UpdateUser=unquote_plus(str(m.get('updateuser') or u['Account']))))
    bind(s, p['terid'], fid, p.get('alarmtype') or 0)
    return result(True, '保存成功')


def bind(s, ter_id, fid, alarm):
    b = next((b for b in s.bindings if str(b['TerId']) == str(ter_id) and b['FenceId'] == fid), None)
    if b:
        b['AlarmType'] = int(alarm)
    else:
        s.bindings.append({'TerId': int(ter_id), 'FenceId': fid, 'AlarmType': int(alarm)})


def e_bind(s, p):  # E12
    u = s.login(p)
    if not u:
        return result(False, '用户名或密码错误')
    fid = int(p.get('fenceid') or 0)
    ids = [t.strip() for t in str(p.get('terids') or '').split(',') if t.strip()]
    if fid not in s.fences or not ids or not all(s.device_of(u, t) for t in ids):
        return result(False, '围栏或设备不存在')
    for t in ids:
        bind(s, t, fid, p.get('alarmtype') or 0)
    return result(True, '绑定成功')


def e_follow(add):  # E13, E14
    def handler(s, p):
        u = s.login(p)
        if not u or not s.device_of(u, p.get('terid')):
            return result(False, '操作失败')
        (s.follows[u['Account']].add if add else s.follows[u['Account']].discard)(int(p['terid']))
        return result(True, '操作成功')
    return handler


def e_orders(s, p):  # E15
    u = s.login(p)
    d = s.device_of(u, p.get('terid')) if u else None
    return d['Orders'] if d else []


def e_send(s, p):  # E16, E17
    u = s.login(p)
    d = s.device_of(u, p.get('terid')) if u else None
    if not d:
        return result(False, '设备不存在', '')
    order = next((o for o in d['Orders'] if o['OrderCode'] == str(p.get('ordercode'))), None)
    if not order:
        return result(False, '该设备不支持此指令', '')
    if d['RunStatus'] not in (1, 2):
        return result(False, '设备不在线，指令发送失败', '')
    value = p.get('ordervalue')
    s.sent.append({'TerId': d['TerId'], 'OrderCode': order['OrderCode'], 'OrderValue': value})
    if order['Description'] == '查询终端参数':  # the device answers at once with its settings
        v = {o['OrderCode']: o['OrderValue'] for o in d['Orders']}
        order['OrderValue'] = 'IMEI:%s,IP:127.0.0.1,PORT:30007,APN:cmnet,TRACK:%s,GPS:%ss,SPEED:%skm/h,SOS:%s' % (
            d['IMEI'], v['1072'].replace(',', '/'), v['1050'], v['1081'], v['1087'])
        return result(True, '指令已发送', '')
    if value is not None:
        order['OrderValue'] = str(value)
        return result(True, '设置成功', '')
    return result(True, '指令已发送', '')


def e_password(s, p):  # E18
    u = s.user(p.get('account'))
    if not u or str(p.get('oldpassword')) != u['Password']:
        return result(False, '原密码错误')
    new = str(p.get('newpassword') or '')
    if new != str(p.get('confirmpassword')) or not 6 <= len(new) <= 16:
        return result(False, '新密码不符合要求')
    u['Password'] = new
    return result(True, '修改成功')


def e_detail(s, p):  # E19
    d = s.devices.get(int(p['id'])) if str(p.get('id', '')).isdigit() else None
    if not d:
        return {}
    n, made = d['TerId'], fmt(START - dt.timedelta(days=400 + d['TerId']), 'T')
    expire = START + dt.timedelta(days=-30 if d['UseStatus'] == 7 else 365)
    car = {'BrandCode': '', 'Contact': d['Contact'], 'Tel': '1380013%04d' % n, 'Model': d['Model'], 'PlateNo': d['TerName'],
           'Color': d['Color'], 'SetupTime': '1900/1/1 0:00:00', 'VIN': '', 'Displacement': '', 'CreateTime': made,
           'UpdateTime': made, 'RegCertNumber': '', 'EngineNumber': ''}
    return {'Car': car, 'TerTypeCode': d['TerTypeCode'], 'IMEI': d['IMEI'], 'Mobile': '1440000%04d' % n,
            'MainMobile': d['MainMobile'], 'InNetTime': made, 'ExpireTime': fmt(expire, 'T'), 'TerName': d['TerName']}


def points(s, p, pick):
    d = s.devices.get(int(p['terid'])) if str(p.get('terid', '')).isdigit() else None
    exc = str(p.get('exclocatetype') or '')
    return [t for t in pick(d) if str(t['LocateType']) != exc] if d else []


def e_track(s, p):  # E20
    t1, t2 = parse_time(p.get('locatetime1')), parse_time(p.get('locatetime2'), True)
    if not t1 or not t2:
        return []
    return points(s, p, lambda d: [t for t in d['Track']
                                   if t1 <= dt.datetime.strptime(t['LocateTime'], '%Y-%m-%dT%H:%M:%S') <= t2])


def e_trips(s, p):  # E21: topnum 10 = the current (latest) trip, 10+n = the last n finished trips
    n = int(p['topnum']) - 10 if str(p.get('topnum', '')).isdigit() else 0

    def pick(d):
        done = d['Trips'][:-1] if d['RunStatus'] == 1 else d['Trips']  # a moving device is still on its last trip
        return [d['Track'][i] for trip in (done[-n:] if n > 0 else d['Trips'][-1:]) for i in trip]
    return {'TrackPointList': points(s, p, pick)}


def e_agents(s, p):  # E22, a flat list DaiLiShangUtil makes a tree of by ParentID
    u = s.login(p)
    if not u or not u.get('AgentId'):
        return []
    out, root = [], u['AgentId']
    for a in s.agents:
        if a['AgentID'] in s.subtree(root):
            level, up = 1, a
            while up['AgentID'] != root:
                up, level = next(g for g in s.agents if g['AgentID'] == up['ParentID']), level + 1
            devs = [d for d in s.devices.values() if d.get('Agent') in s.subtree(a['AgentID'])]
            out.append(dict(a, AgentLevel=level, TerAllCount=len(devs),
                            TerOnlineCount=sum(d['RunStatus'] in (1, 2) for d in devs)))
    return out


ROUTES = {
    'auth/getuservalidate': e_login, 'ter/getpagingbyuser': e_devices, 'ter/postmyter': e_devices,
    'userinfo/getmytercount': e_count, 'ter/getterlocation': e_location, 'geocoder/getaddress': e_address,
    'terfence/getlistbyterid': e_fences, 'fence/saveonekey': e_save_one_key, 'fence/delete': e_delete_fence,
    'fence/postonekey': e_post_fence, 'fence/put': e_put_fence, 'terfence/putterstofence': e_bind,
    'userattent/post': e_follow(True), 'userattent/delete': e_follow(False), 'order/getlist': e_orders,
    'sendorder/post': e_send, 'sendorder/postspec': e_send, 'userinfo/putpassword': e_password,
    'ter/getdetail': e_detail, 'tracklog/gettracklog': e_track, 'tracklog/getlist': e_trips,
    'agent/getagentlist': e_agents,
}
STORE = None


def load():
    global STORE
    with open(SEED_FILE, encoding='utf-8') as f:
        STORE = Store(json.load(f))


def query(qs):
    """Lenient: the app sometimes puts a condition into the URL without encoding it."""
    out = {}
    for part in qs.split('&'):
        k, _, v = part.partition('=')
        out[unquote_plus(k).lower()] = v.replace('%20', ' ') if "'" in v else unquote_plus(v)
    return out


class Http(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def parse_request(self):  # an unencoded condition may bring spaces into the request line
        words = self.raw_requestline.split(b' ')
        if len(words) > 3:
            self.raw_requestline = b' '.join([words[0], b'%20'.join(words[1:-1]), words[-1]])
        return super().parse_request()

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def answer(self):
        url = urlsplit(self.path)
        params = query(url.query)
        size = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(size) if size else b''
        try:
            body = json.loads(raw.decode('utf-8')) if raw.strip() else {}
        except ValueError:
            body = {}
        if isinstance(body, dict):
            params.update({k.lower(): v for k, v in body.items()})
        path = url.path.strip('/').lower()
        path = path[4:] if path.startswith('api/') else path
        try:
            if path == 'admin/push':  # outside the lock: it may wait for the app to connect
                out = PUSH.push(params)
            else:
                with LOCK:
                    out = self.route(path, params)
        except Exception as e:  # still HTTP 200 with a JSON body
            out = result(False, '服务器错误: %r' % e)
        data = json.dumps(out, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    @staticmethod
    def route(path, params):
        if path == 'admin/reset':
            load()
            return result(True, 'reset')
        if path == 'admin/sent':
            return STORE.sent
        if path in ROUTES:
            return ROUTES[path](STORE, params)
        return result(False, '没有这个接口: ' + path)


# ---- push socket ----

def imei(user_id):
    return '168680' + '0' * (9 - len(user_id)) + user_id


class Push:
    def __init__(self):
        self.live = {}  # userId -> socket of the latest EA
        self.last_id = 0

    def push(self, p):
        u = STORE.user(p.get('account'))
        if not u:
            return result(False, '没有这个账号', '')
        uid = str(u['UserId'])
        with LOCK:  # ids unique on the phone, also across runs
            self.last_id = max(self.last_id + 1, int(time.time() * 1000))
            mid = str(self.last_id)
        parts = [mid] + ([str(p['type'])] if p.get('type') not in (None, '') else []) + [
            str(p.get('title') or ''), str(p.get('content') or '')]
        frame = ('*MG201' + imei(uid) + ',PM,').encode('ascii') + '$$'.join(parts).encode('utf-16-be') + b'#'
        for _ in range(50):  # give the app up to 5 s to log in to the push socket
            conn = self.live.get(uid)
            if conn:
                break
            time.sleep(0.1)
        if not conn:
            return result(False, '用户不在线', mid)
        try:
            conn.sendall(frame)
        except OSError:
            self.live.pop(uid, None)
            return result(False, '用户不在线', mid)
        return result(True, '已推送', mid)


class PushHandler(socketserver.BaseRequestHandler):
    def handle(self):
        buf, uid = b'', None
        while True:
            try:
                data = self.request.recv(4096)
            except OSError:
                break
            if not data:
                break
            buf += data
            while b'#' in buf:
                frame, buf = buf.split(b'#', 1)
                uid = self.frame(frame.decode('ascii', 'replace'), uid)
        with LOCK:
            if uid and PUSH.live.get(uid) is self.request:
                del PUSH.live[uid]

    def frame(self, text, uid):
        m = re.match(r'\*MG20\d(\d+),EA\((\d+),(\w+),(\d{14}),(\w+)\)', text)
        if m:
            user_id, pwd, date, token = m.group(2, 3, 4, 5)
            with LOCK:
                u = next((u for u in STORE.users.values() if str(u['UserId']) == user_id), None)
                if not u or md5(u['Password']) != pwd.lower() or md5(user_id + date + TOKEN_SECRET) != token.lower():
                    return uid
                PUSH.live[user_id] = self.request
            # 4 bytes, the raw MD5 the app compares, 1 byte
            self.request.sendall(b'\x00\x00\x00\x15' + hashlib.md5((user_id + date + AUTH_SECRET).encode()).digest() + b'#')
            return user_id
        if re.match(r'\*MG20\d\d+,EC', text):
            with LOCK:
                if uid and PUSH.live.get(uid) is self.request:
                    del PUSH.live[uid]
        return uid  # ED (receipt) and AH (heartbeat) need no answer


PUSH = Push()


def main():
    load()
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    socketserver.ThreadingTCPServer.daemon_threads = True
    push = socketserver.ThreadingTCPServer(('127.0.0.1', 30007), PushHandler)
    threading.Thread(target=push.serve_forever, daemon=True).start()
    http = ThreadingHTTPServer(('127.0.0.1', 8090), Http)
    print('platform stand-in: http://127.0.0.1:8090/api/  push 127.0.0.1:30007', flush=True)
    try:
        http.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
