-- R.raw.demo_frizer: demo database of a hairdresser.
INSERT INTO POSTAVKE (OIB_PODUZETNIKA, NAZIV_PODUZETNIKA, DEMO_CERT, OZNAKA_PP, OZNAKA_PRVOG_RACUNA, PDV_JE_U_SUSTAVU, R1R2, ADRESA_JE_FIZICKA, BROJ_KOPIJA_RACUNA, BROJ_STOLOVA, CONNECTION_TIME_OUT_SEC, SOCKET_TIMEOUT_SEC, SORTIRANJE_ARTIKALA)
 VALUES ('12345678903', 'Demo frizer', 1, 'PP1', 1, 0, 'R1', 1, '1', '0', '10', '10', 1);
INSERT INTO GRUPE (_id, NAZIV, SIFRA, REDOSLIJED, BOJA_POZADINE, BOJA_TEKSTA, DELETED, INSERTED, CHANGED) VALUES
 (1, 'Šišanje', '1', 1, -16738680, -1, 0, 1, 1),
 (2, 'Bojanje', '2', 2, -7508381, -1, 0, 1, 1);
INSERT INTO ARTIKLI (_id, NAZIV, NAZIV_ZA_TIPKU, SIFRA, JMJ, CIJENA, POVRATNA_NAKNADA, REDOSLIJED, FAVORIT_REDOSLIJED, USLUGA, UVIJEK_UNOS_KOLICINE, POCETNO_STANJE, DELETED, INSERTED, CHANGED, ID_GRUPE, ID_POREZNE_GRUPE) VALUES
 (1, 'Muško šišanje', 'Muško', '101', 'usl', 1000, 0, 1, 0, 1, 0, 0, 0, 1, 1, 1, 4),
 (2, 'Žensko šišanje', 'Žensko', '102', 'usl', 1500, 0, 2, 0, 1, 0, 0, 0, 1, 1, 1, 4),
 (3, 'Pranje i feniranje', 'Feniranje', '103', 'usl', 1200, 0, 3, 0, 1, 0, 0, 0, 1, 1, 1, 4),
 (4, 'Bojanje kose', 'Bojanje', '201', 'usl', 3500, 0, 1, 0, 1, 0, 0, 0, 1, 1, 2, 4),
 (5, 'Pramenovi', 'Pramenovi', '202', 'usl', 4500, 0, 2, 0, 1, 0, 0, 0, 1, 1, 2, 4);
