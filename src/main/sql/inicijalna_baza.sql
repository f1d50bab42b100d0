-- R.raw.inicijalna_baza: a new install's database (its settings row; schema.sql has the other rows),
-- plus two groups of articles so that the cash-register screen has something to sell.
INSERT INTO POSTAVKE (OIB_PODUZETNIKA, NAZIV_PODUZETNIKA, DEMO_CERT, OZNAKA_PP, OZNAKA_PRVOG_RACUNA, PDV_JE_U_SUSTAVU, R1R2, ADRESA_JE_FIZICKA, BROJ_KOPIJA_RACUNA, BROJ_STOLOVA, CONNECTION_TIME_OUT_SEC, SOCKET_TIMEOUT_SEC, SORTIRANJE_ARTIKALA)
 VALUES ('', '', 1, 'PP1', 1, 0, 'R1', 1, '1', '0', '10', '10', 1);
INSERT INTO GRUPE (_id, NAZIV, SIFRA, REDOSLIJED, BOJA_POZADINE, BOJA_TEKSTA, DELETED, INSERTED, CHANGED) VALUES
 (1, 'Pića', '1', 1, -16738680, -1, 0, 1, 1),
 (2, 'Hrana', '2', 2, -7508381, -1, 0, 1, 1);
INSERT INTO ARTIKLI (_id, NAZIV, NAZIV_ZA_TIPKU, SIFRA, JMJ, CIJENA, POVRATNA_NAKNADA, REDOSLIJED, FAVORIT_REDOSLIJED, USLUGA, UVIJEK_UNOS_KOLICINE, POCETNO_STANJE, DELETED, INSERTED, CHANGED, ID_GRUPE, ID_POREZNE_GRUPE) VALUES
 (1, 'Kava', 'Kava', '1001', 'kom', 150, 0, 1, 0, 0, 0, 0, 0, 1, 1, 1, 4),
 (2, 'Čaj', 'Čaj', '1002', 'kom', 120, 0, 2, 0, 0, 0, 0, 0, 1, 1, 1, 4),
 (3, 'Mineralna voda', 'Mineralna', '1003', 'kom', 200, 0, 3, 0, 0, 0, 0, 0, 1, 1, 1, 4),
 (4, 'Sendvič', 'Sendvič', '2001', 'kom', 450, 0, 1, 0, 0, 0, 0, 0, 1, 1, 2, 4),
 (5, 'Kroasan', 'Kroasan', '2002', 'kom', 250, 0, 2, 0, 0, 0, 0, 0, 1, 1, 2, 4);
