#!/usr/bin/env node
/*
 * Stand-in of the patient app's server, for runs and tests on this machine only (the real server
 * cannot be had here). It serves the app's JSON POST calls under /api/ on 127.0.0.1, with its
 * state in memory, seeded from seed.json beside it (or the file given as second argument).
 * What the real server would send by SMS or e-mail is printed on standard output.
 *
 *   node stubs/server.js [port] [seed.json]      (port 0 picks a free one; the first line says which)
 */
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const seed = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'seed.json'), 'utf8'));
const accounts = seed.accounts.map((a) => Object.assign({ relatives: [], called: [], settings: {} }, a));
const events = [];
const smsResetCodes = {};
const resetTokens = {};
const emailTokens = {};
let nextId = 100;

const say = (line) => console.log(line);
const randomCode = () => String(crypto.randomInt(100000, 1000000));
const randomToken = () => crypto.randomBytes(16).toString('hex');

/* ---- dates, in local time ------------------------------------------------------------------ */
const pad = (n) => String(n).padStart(2, '0');
const ymd = (d) => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const dmy = (d) => `${pad(d.getDate())}-${pad(d.getMonth() + 1)}-${d.getFullYear()}`;
const iso = (d) => `${ymd(d)}T${pad(d.getHours())}:${pad(d.getMinutes())}:00`;
const hhmm = (m) => `${pad(Math.floor(m / 60))}:${pad(m % 60)}`;
const minutesOf = (s) => Number(s.slice(0, 2)) * 60 + Number(s.slice(3, 5));
const midnight = (d) => new Date(d.getFullYear(), d.getMonth(), d.getDate());
const addDays = (d, n) => new Date(d.getFullYear(), d.getMonth(), d.getDate() + n);
const addMinutes = (d, m) => new Date(d.getTime() + m * 60000);
function parseDay(s) {
    const [y, mo, da] = String(s).split('-').map(Number);
    return new Date(y, mo - 1, da);
}
function parseDateTime(s) {
    const [day, time] = String(s).split(' ');
    return addMinutes(parseDay(day), minutesOf(time || '00:00'));
}

/* ---- care units ---------------------------------------------------------------------------- */
const masterGroup = (id) => seed.mastergroups.find((m) => m.id === Number(id));
const businessUnit = (id) => seed.businessunits.find((b) => b.id === Number(id));
const receiver = (id) => seed.receivers.find((r) => r.id === Number(id));
const purpose = (id) => seed.purposes.find((p) => p.id === Number(id));

/** The master groups, business units and receivers that a called unit stands for. */
function tree(contacts) {
    const mgs = new Set(), bus = new Set(), rcs = new Set();
    for (const c of contacts) {
        let units = [];
        if (c.type === 'mastergroup' && masterGroup(c.id)) {
            mgs.add(Number(c.id));
            units = seed.businessunits.filter((b) => b.mastergroup_id === Number(c.id));
        } else if (c.type === 'businessunit' && businessUnit(c.id)) {
            units = [businessUnit(c.id)];
        } else if (c.type === 'receiver' && receiver(c.id)) {
            rcs.add(Number(c.id));
            units = [businessUnit(receiver(c.id).businessunit_id)];
        }
        for (const b of units) {
            mgs.add(b.mastergroup_id);
            bus.add(b.id);
            if (c.type !== 'receiver') seed.receivers.filter((r) => r.businessunit_id === b.id).forEach((r) => rcs.add(r.id));
        }
    }
    return {
        mastergroups: [...mgs].map(masterGroup).map(({ id, name, phone, phone2, lignePatient }) => ({ id, name, phone, phone2, lignePatient })),
        businessunits: [...bus].map(businessUnit).map(({ id, mastergroup_id, name, phone }) => ({ id, mastergroup_id, name, phone })),
        receivers: [...rcs].map(receiver).map(({ id, businessunit_id, firstname, lastname, titre, adresse, indesirable }) =>
            ({ id, businessunit_id, firstname, lastname, titre, adresse, indesirable })),
    };
}

/** One day of a receiver's grid: the free starts for numAppt consecutive appointments of a purpose. */
function day(rc, pu, date, numAppt) {
    const bu = businessUnit(rc.businessunit_id);
    const info = { date: dmy(date), is_opened: !bu.closed_weekdays.includes(date.getDay()), is_remplacant: 0, list_avail: [] };
    const rp = rc.remplacant;
    if (rp && rp.weekdays.includes(date.getDay())) {
        info.is_remplacant = 1;
        info.remplacant_id = rp.id;
    }
    if (!info.is_opened) return info;
    const need = pu.duration * numAppt;
    const booked = events.filter((e) => e.receiver_id === rc.id && ymd(e.start) === ymd(date));
    const now = new Date();
    for (const [from, to] of bu.hours) {
        for (let t = minutesOf(from); t + need <= minutesOf(to); t += pu.duration) {
            const start = addMinutes(date, t), end = addMinutes(start, need);
            if (start <= now || booked.some((e) => start < addMinutes(e.start, e.minutes) && e.start < end)) continue;
            const walkIn = (bu.walkin || []).some(([f, u]) => t >= minutesOf(f) && t < minutesOf(u));
            info.list_avail.push(`${hhmm(t)} - ${walkIn ? 'sans rdv' : 'rdv'}`);
        }
    }
    return info;
}

const userJson = (a) => ({
    username: a.username, firstname: a.firstname, lastname: a.lastname, email: a.email,
    email_validated: a.email_validated, phone: a.phone, phone_activated: a.phone_activated,
});
const ko = (message, extra) => Object.assign({ response: 'KO', message }, extra);
const findAccount = (name) => accounts.find((a) => a.username === name || a.email === name);
const patientName = (a, id) => {
    const [type, n] = id.split('_');
    const r = type === 'relative' && a.relatives.find((x) => x.id === Number(n));
    return type === 'user' ? `${a.firstname} ${a.lastname}` : r && `${r.firstname} ${r.lastname}`;
};

/* ---- the calls: name -> [needs credentials, handler(body, account, request)] ---------------- */
const api = {
    'user/login': [false, (b) => {
        const a = findAccount(b.username);
        if (!a || a.password !== b.password) return ko('Identifiant ou mot de passe incorrect.', { code: 1 });
        return { user: userJson(a) };
    }],
    'user/create': [false, (b) => {
        if (!b.username || !b.password || !b.firstname || !b.lastname || !b.phone) return ko('Tous les champs sont obligatoires.');
        if (findAccount(b.username)) return ko('Cette adresse e-mail est déjà utilisée.');
        if (b.password !== b.password_confirm) return ko('Les mots de passe diffèrent.');
        const a = {
            username: b.username, password: b.password, firstname: b.firstname, lastname: b.lastname, email: b.email,
            phone: b.phone, email_validated: false, phone_activated: false, relatives: [], called: [], settings: {},
        };
        accounts.push(a);
        say(`ACCOUNT created ${a.username}`);
        return { user: userJson(a) };
    }],
    'user/update': [true, (b, a) => {
        if (b.phone !== a.phone) a.phone_activated = false;
        if (b.email !== a.email) a.email_validated = false;
        Object.assign(a, { firstname: b.firstname, lastname: b.lastname, email: b.email, phone: b.phone });
        say(`PROFILE updated ${a.username}`);
        return {
            user: {
                firstname: a.firstname, lastname: a.lastname, email: a.username, new_email: a.email, phone: a.phone,
                phoneVerified: a.phone_activated, emailVerified: a.email_validated,
            },
        };
    }],
    'units/getcallable': [true, () => ({ units: seed.units })],
    'receivers/get': [true, (b, a) => tree(a.called)],
    'receivers/getuncalled': [true, (b, a) => {
        const contact = { type: b.type, id: Number(b.id) };
        if (!tree([contact]).mastergroups.length) return ko('Unité inconnue.');
        if (!a.called.some((c) => c.type === contact.type && c.id === contact.id)) a.called.push(contact);
        // The app replaces its stored units with the answer: it is every unit called, the new one included
        return tree(a.called);
    }],
    'relatives/get': [true, (b, a) => ({ relatives: a.relatives })],
    'relative/add': [true, (b, a) => {
        const r = JSON.parse(b.relative);
        if (!r.firstname || !r.lastname) return ko('Le prénom et le nom sont obligatoires.');
        const relative = { id: nextId++, firstname: r.firstname, lastname: r.lastname, gender: r.gender, birthdate: r.birthdate };
        a.relatives.push(relative);
        return { relative };
    }],
    'relative/update': [true, (b, a) => {
        const r = JSON.parse(b.relative);
        const relative = a.relatives.find((x) => x.id === Number(r.id));
        if (!relative) return ko('Proche inconnu.');
        Object.assign(relative, { firstname: r.firstname, lastname: r.lastname, gender: r.gender, birthdate: r.birthdate });
        return { relative };
    }],
    'relative/delete': [true, (b, a) => {
        const i = a.relatives.findIndex((x) => x.id === Number(b.relative_id));
        if (i < 0) return ko('Proche inconnu.');
        a.relatives.splice(i, 1);
        return {};
    }],
    'event/find': [true, (b, a) => ({
        events: events.filter((e) => e.username === a.username).sort((x, y) => x.start - y.start).map((e) => Object.assign(
            { id: e.id, start: iso(e.start), purposename: e.purposename, patientname: e.patientname, receiver_id: e.receiver_id },
            e.remplacant ? { remplacant: e.remplacant } : {})),
    })],
    'purposes/get': [true, (b) => {
        const rc = receiver(b.receiver_id);
        if (!rc) return ko('Médecin inconnu.');
        return {
            message_html: businessUnit(rc.businessunit_id).message_html || '',
            purposes: seed.purposes.filter((p) => p.businessunit_id === rc.businessunit_id)
                .map(({ id, name, mustCall, duration, maxDaysToAppt }) => ({ id, name, mustCall, duration, maxDaysToAppt })),
        };
    }],
    'availability/get': [true, (b) => {
        const rc = receiver(b.receiver_id), pu = purpose(b.purpose), days = Number(b.days) || 3;
        if (!rc || !pu) return ko('Médecin ou motif inconnu.');
        const today = midnight(new Date());
        let start = parseDay(b.datetime);
        if (b.direction === 'backward') start = addDays(start, -days);
        if (start < today) start = today;
        const out = { remplacants: {}, showsansrdvlegend: 0 };
        for (let i = 0; i < days; i++) {
            out[i] = day(rc, pu, addDays(start, i), Math.max(1, Number(b.numAppt) || 1));
            if (out[i].is_remplacant) out.remplacants[rc.remplacant.id] = { ref: rc.remplacant.ref, name: rc.remplacant.name };
            if (out[i].list_avail.some((s) => s.includes('sans rdv'))) out.showsansrdvlegend = 1;
        }
        return out;
    }],
    'appointment/set': [true, (b, a) => {
        const rc = receiver(b.receiver_id), pu = purpose(b.motive), start = parseDateTime(b.appointment);
        const patients = String(b.patient_ids || '').split('|').filter((p) => p);
        if (!rc || !pu || !patients.length || patients.some((p) => !patientName(a, p))) return ko('Demande incomplète.');
        const info = day(rc, pu, midnight(start), patients.length);
        if (!info.list_avail.includes(`${hhmm(start.getHours() * 60 + start.getMinutes())} - rdv`)) {
            return ko('Ce créneau n\'est plus disponible.');
        }
        const remplacant = b.remplacant_id && info.is_remplacant ? { id: rc.remplacant.id, name: rc.remplacant.name } : null;
        patients.forEach((p, i) => {
            const e = {
                id: nextId++, username: a.username, receiver_id: rc.id, start: addMinutes(start, i * pu.duration), minutes: pu.duration,
                purposename: pu.name, patientname: patientName(a, p), remplacant,
            };
            events.push(e);
            say(`APPOINTMENT ${e.id} ${iso(e.start)} receiver ${rc.id} ${pu.name} for ${e.patientname}`);
        });
        return { show_rate_app: !a.settings.rate_app };
    }],
    'appointment/cancel': [true, (b, a) => {
        const i = events.findIndex((e) => e.id === Number(b.event_id) && e.username === a.username);
        if (i < 0) return ko('Rendez-vous introuvable.');
        say(`CANCELLED ${events[i].id}`);
        events.splice(i, 1);
        return {};
    }],
    'patient/check': [true, (b, a) => {
        const bu = businessUnit(b.bu_id);
        const known = events.some((e) => e.username === a.username && receiver(e.receiver_id).businessunit_id === Number(b.bu_id));
        return bu && bu.new_patient_message && !known ? { redirectToSec: true, message: bu.new_patient_message } : { redirectToSec: false };
    }],
    'message/new': [true, (b, a) => {
        if (!receiver(b.receiver_id) || !b.message) return ko('Message incomplet.');
        say(`MESSAGE from ${a.username} to receiver ${b.receiver_id}: ${b.message}`);
        return {};
    }],
    'advice/new': [true, (b, a) => {
        if (!b.message) return ko('Message vide.');
        say(`ADVICE from ${a.username}: ${b.message}`);
        return {};
    }],
    'logs/send': [true, (b, a) => {
        (b.logs || []).forEach((l) => say(`LOG from ${a.username} ${l.time}: ${l.message}`));
        return {};
    }],
    'usersetting/set': [true, (b, a) => {
        a.settings[b.parameter] = b.value;
        say(`SETTING ${a.username} ${b.parameter}=${b.value}`);
        return {};
    }],
    'activate/send_sms': [true, (b, a) => {
        a.sms_code = randomCode();
        say(`SMS to ${a.phone}: activation code ${a.sms_code}`);
        return {};
    }],
    'activate/phone': [true, (b, a) => {
        if (!a.sms_code || String(b.code) !== a.sms_code) return ko('Code incorrect.');
        a.phone_activated = true;
        delete a.sms_code;
        return {};
    }],
    'activate/send_email': [true, (b, a, req) => {
        const t = randomToken();
        emailTokens[t] = a;
        say(`EMAIL to ${a.email}: validation link http://${req.headers.host}/validate/${t}`);
        return {};
    }],
    'password/reset': [false, (b, a, req) => {
        const byMail = findAccount(b.username), byPhone = accounts.find((x) => x.phone === b.username);
        if (byMail) {
            const t = randomToken();
            resetTokens[t] = byMail;
            say(`EMAIL to ${byMail.email}: reset link http://${req.headers.host}/reset/${t}`);
            return { code: 'email', message: 'Un lien de réinitialisation vous a été envoyé par e-mail.' };
        }
        if (byPhone) {
            smsResetCodes[byPhone.phone] = randomCode();
            say(`SMS to ${byPhone.phone}: reset code ${smsResetCodes[byPhone.phone]}`);
            return { code: 'sms', message: 'Un code vous a été envoyé par SMS.' };
        }
        return ko('Aucun compte ne correspond.');
    }],
    'password/reset/code/check': [false, (b) => {
        const a = accounts.find((x) => x.phone === b.phone);
        if (!a || !smsResetCodes[b.phone] || smsResetCodes[b.phone] !== String(b.code)) return ko('Code incorrect.');
        delete smsResetCodes[b.phone];
        const t = randomToken();
        resetTokens[t] = a;
        return { token: t };
    }],
    'password/change': [false, (b) => {
        const a = resetTokens[b.token];
        if (!a || !b.password) return ko('Ce lien n\'est plus valable.');
        delete resetTokens[b.token];
        a.password = b.password;
        return { username: a.username };
    }],
    'app/check-version': [false, (b) => {
        const v = Number(b.version);
        if (v >= seed.app.current) return { code: 1, message: '' };
        if (v >= seed.app.minimum) return { code: 2, message: 'Une nouvelle version de l\'application est disponible.' };
        return { code: 3, message: 'Cette version n\'est plus prise en charge : mettez l\'application à jour.', url: seed.app.url };
    }],
    general_message: [false, () => ({ message: seed.general_message || '' })],
};

const server = http.createServer((req, res) => {
    let raw = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { raw += chunk; });
    req.on('end', () => {
        const url = req.url.split('?')[0];
        const send = (status, body) => {
            res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
            res.end(JSON.stringify(body));
        };
        if (req.method === 'GET' && url.startsWith('/validate/') && emailTokens[url.slice(10)]) {
            emailTokens[url.slice(10)].email_validated = true;
            delete emailTokens[url.slice(10)];
            return send(200, { response: 'ok' });
        }
        const call = url.startsWith('/api/') && req.method === 'POST' && api[url.slice(5)];
        if (!call) return send(404, ko('Inconnu.'));
        let body;
        try {
            body = JSON.parse(raw || '{}');
        } catch (e) {
            return send(400, ko('JSON invalide.'));
        }
        const account = accounts.find((a) => a.username === body.username && a.password === body.password);
        if (call[0] && !account) return send(403, ko('Accès refusé.'));
        let answer;
        try {
            answer = call[1](body, account, req);
        } catch (e) {
            return send(400, ko(`Requête invalide : ${e.message}`));
        }
        send(200, Object.assign({ response: 'ok' }, answer));
    });
});

server.listen(Number(process.argv[2] || 8080), '127.0.0.1', () => say(`LISTENING http://127.0.0.1:${server.address().port}`));
